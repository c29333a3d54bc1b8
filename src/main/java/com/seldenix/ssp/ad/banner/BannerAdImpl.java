package com.seldenix.ssp.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.bean.SixElement;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public class BannerAdImpl extends BannerAdLoader {
    String gifPath = "";
    Bitmap bitmap;
    Bitmap displayBitmap;
    BannerAdHolder holder;
    View contentView;
    long loadStartTime;
    boolean loaded;
    String pendingUrl;
    long elapsedMillis;
    Handler handler;
    SixElement sixElement;

    public BannerAdImpl(WeakReference<Activity> activity, String appId, String posId, ViewGroup viewGroup,
                        SAAllianceAdParams params, SABannerAdLoadListener loadListener, AdLoadCallback adCallback) {
        super(activity, appId, posId, viewGroup, params, loadListener, adCallback);
    }

    static void access$14000(BannerAdImpl impl) {
    }

    static void access$16300(BannerAdImpl impl) {
    }

    static void access$16400(BannerAdImpl impl) {
    }

    static void access$16500(BannerAdImpl impl, String url) {
    }

    static void access$16600(BannerAdImpl impl, String url) {
    }

    void onMaterialReady() {
    }

    void onMaterialLoaded() {
    }

    void stopLoading() {
    }

    void release() {
    }
}

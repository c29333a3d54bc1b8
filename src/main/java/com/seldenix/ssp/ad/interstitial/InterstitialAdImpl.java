package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.bean.SixElement;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public class InterstitialAdImpl extends InterstitialAdLoader {
    int originalOrientation;
    SAInterstitialAdInteractionListener showListener;
    SixElement sixElement;
    ImageView appIconView;
    int downloadStatus;
    ProgressBar progressBar;
    boolean compactMode;
    TextView actionButton;
    boolean paused;

    public InterstitialAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams adParams,
                              SAInterstitialAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(reference, appId, posId, adParams, adLoadListener, adLoadCallback);
    }

    static void access$16100(InterstitialAdImpl impl) {
    }

    static void access$17800(InterstitialAdImpl impl) {
    }

    static void access$18000(InterstitialAdImpl impl, String url) {
    }

    static void access$8800(InterstitialAdImpl impl) {
    }

    static void access$10400(InterstitialAdImpl impl) {
    }

    static void access$10500(InterstitialAdImpl impl) {
    }

    static Bitmap createIconBitmap(Bitmap bitmap) {
        return bitmap;
    }

    void onDownloadComplete() {
    }

    void releaseVideo() {
    }

    void release() {
    }
}

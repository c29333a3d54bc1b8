/*
 * Loads express feed ads from the ad SDK and hands them to the host framework as AllianceNativeAd
 * objects. load checks the slot and activity, then, on the ThreadPool load task, builds the
 * request parameters, creates one SAAllianceAd and starts the load. NativeAdLoadListener wraps
 * every returned feed ad in an AllianceNativeAd that shares that SAAllianceAd. It then reports the
 * whole list in a single onLoadSuccess call.
 */
package app.ads.alliance;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;

import util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class AllianceNativeAdLoader extends UniAdCustomNativeAdLoader {
    /**
     * Replaced on each load; the listener gives each wrapped ad the instance that is current when
     * the results arrive.
     */
    public SAAllianceAd allianceAd;

    @Override
    public void load(final Activity activity, UniAdSlot adSlot) {
        if (adSlot == null || adSlot.getSlotId() == null || adSlot.getSlotId().isEmpty()) {
            // Each early failure reports its own code, so a missing slot id is distinguishable
            // from a missing activity or a failed SDK object creation.
            super.onLoadFail(36222431, "");
            return;
        }

        if (activity == null) {
            super.onLoadFail(36222432, "activity为空");
            return;
        }
        ThreadPool.runLoad(() -> {
            SAAllianceAdParams nativeParams = new SAAllianceAdParams();
            nativeParams.setPosId(adSlot.getSlotId());
            // 设置接受的图片宽度和高度,宽度按屏幕密度换算(除以density)
            nativeParams.setImageAcceptedWidth(pxToDp(activity, adSlot.getWidth()));
            // Only the width is derived from the slot; the height is passed as 0.
            nativeParams.setImageAcceptedHeight(0);
            allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
            if (allianceAd == null) {
                super.onLoadFail(36222433, "");
                return;
            }
            // The second argument is passed as null; the results go to NativeAdLoadListener, which
            // keeps the activity for building the native ads.
            allianceAd.loadSAExpressFeedAd(nativeParams, null, new NativeAdLoadListener(this, activity));
        });
    }

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 1080 px at
        // density 3.0 gives 360.5, cast to 360, and 1000 px gives 333.83, cast to 333.
        return (int) (px / scale + 0.5f);
    }

    public static class NativeAdLoadListener implements SAExpressFeedAdLoadListener {
        private final AllianceNativeAdLoader loader;
        private final Activity activity;

        public NativeAdLoadListener(AllianceNativeAdLoader loader, Activity activity) {
            this.loader = loader;
            this.activity = activity;
        }

        @Override
        public void onError(
                int code,
                String message) {
            Log.e("CustomYTNativeAdLoader", "onAdError, error code = " + code + ", error msg = " + message);
            loader.onLoadFail(code, message);
        }

        @Override
        public void onExpressFeedAdLoad(
                List<SAExpressFeedAd> saExpressFeedAds) {
            // A null or empty result counts as a load failure with its own code rather than a
            // success with no ads.
            if (saExpressFeedAds == null || saExpressFeedAds.isEmpty()) {
                loader.onLoadFail(36222434, "");
                return;
            }
            // The initial capacity of 1 only sizes the list at first; it still grows to hold every
            // returned ad.
            List<UniAdCustomNativeAd> adList = new ArrayList<>(1);
            for (SAExpressFeedAd expressFeedAd : saExpressFeedAds) {
                AllianceNativeAd nativeAd = new AllianceNativeAd(activity, expressFeedAd, loader.allianceAd);
                try {
                    // With bid type 1, each ad's eCPM is parsed and set on the loader in turn, so
                    // with several ads the last parseable price is the one that remains. A parse
                    // failure is logged and that ad is still added.
                    if (loader.getBidType() == 1) {
                        loader.setBidPrice(Integer.parseInt(expressFeedAd.getECPM()));
                    }
                } catch (Exception e) {
                    Log.e("CustomYTNativeAdLoader", expressFeedAd.getECPM() + "");
                }
                adList.add(nativeAd);
            }
            loader.onLoadSuccess(adList);
        }

        @Override
        public void onResourceLoad() {}


    }

}

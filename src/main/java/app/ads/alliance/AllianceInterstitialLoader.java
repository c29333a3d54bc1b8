/*
 * Adapts an interstitial ad from the ad SDK to the host framework's custom interstitial loader.
 * load checks the slot and activity, then, on the ThreadPool load task, creates an SAAllianceAd
 * and asks it to load an interstitial. InterstitialLoadListener receives the result, stores it in
 * interstitialAd, may set a bid price from its eCPM and reports success. It then attaches
 * InterstitialInteractionListener, which forwards show, click, close, skip and error events back
 * to this loader. The public fields are shared between the caller, the ThreadPool tasks and the
 * SDK callbacks, and bid outcomes are passed on through allianceAd.
 */
package app.ads.alliance;

import android.app.Activity;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;

import util.ThreadPool;

import java.util.HashMap;

public class AllianceInterstitialLoader extends UniAdCustomInterstitialLoader {

    /**
     * Set only when the SDK delivers a loaded ad; isReady reports on it and destroy clears it.
     */
    public SAInterstitialAd interstitialAd;
    /**
     * Created again on each load; show and the bid notifications go through it and do nothing
     * while it is still null, either before the load task has run or when creation failed.
     */
    public SAAllianceAd allianceAd;

    @Override
    public boolean isReady() {
        // Readiness depends only on a loaded ad having arrived, not on whether it has already been
        // shown.
        return interstitialAd != null;
    }

    @Override
    public void load(Activity activity, UniAdSlot adSlot) {
        // A missing or empty slot id fails before any SDK work. Each early failure reports its own
        // code, so callers can tell which check stopped the load.
        if (adSlot == null || adSlot.getSlotId() == null || adSlot.getSlotId().isEmpty()) {
            super.onLoadFail(36222421, "");
            return;
        }

        if (activity == null) {
            super.onLoadFail(36222422, "activity为空");
            return;
        }

        // The SDK calls run inside the ThreadPool load task, so load returns before any ad exists;
        // the outcome arrives later through InterstitialLoadListener.
        ThreadPool.runLoad(() -> {
            SAAllianceAdParams params = new SAAllianceAdParams();
            params.setPosId(adSlot.getSlotId());

            // A new SDK object for each load replaces any earlier one, so later show and bid calls
            // act on the latest load.
            allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
            if (allianceAd == null) {
                super.onLoadFail(36222423, "");
                return;
            }
            allianceAd.loadSAInterstitialAd(params, new InterstitialLoadListener(this));
        });
    }

    @Override
    public void show(Activity activity) {
        // Nothing is shown and no failure is reported when load never created an SDK object or no
        // activity is given.
        ThreadPool.runShow(() -> {
            if (allianceAd != null && activity != null) {
                allianceAd.showInterstitial(activity);
            }
        });
    }

    @Override
    public void destroy() {
        ThreadPool.runDestroy(() -> {
            // The null check and the reset make a second destroy do nothing.
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        });
    }

    @Override
    public void onBidSuccess(int price, int sort) {
        super.onBidSuccess(price, sort);
        if (allianceAd != null) {
            // The winning price is reported in CNY with a generic network type and no extras.
            allianceAd.notifyBiddingWin(price, CurrencyEnum.CNY, AdnTypeEnum.OTHER, null);
        }
    }

    @Override
    public void onBidFail(int winPrice, int bidType) {
        super.onBidFail(winPrice, bidType);
        // The framework's bidType is passed to the SDK under the biddingReason key, while the lose
        // reason enum itself is always OTHER.
        HashMap<String, Object> extras = new HashMap<>();
        //竞败原因
        extras.put("biddingReason", bidType);
        if (allianceAd != null) {
            allianceAd.notifyBiddingLose(winPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER, LoseReasonEnum.OTHER, extras);
        }
    }

    public static class InterstitialLoadListener implements SAInterstitialAdLoadListener {

        private final AllianceInterstitialLoader loader;

        public InterstitialLoadListener(AllianceInterstitialLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onResourceLoad() {

        }

        @Override
        public void onInterstitialAdLoad(SAInterstitialAd saInterstitialAd) {
            if (saInterstitialAd == null) {
                loader.onLoadFail(36222424, "");
                return;
            }

            // Stored before success is reported, so isReady already returns true when the
            // framework reacts to onLoadSuccess.
            loader.interstitialAd = saInterstitialAd;

            try {
                // Only when getBidType returns 1 is the ad's eCPM string parsed as the bid price;
                // for example, "150" sets 150. A null or non-numeric value lands in the catch and
                // is logged, and the load still succeeds without a price.
                if (loader.getBidType() == 1) {
                    loader.setBidPrice(Integer.parseInt(loader.interstitialAd.getECPM()));
                }
            } catch (Exception e) {
                Log.e("CustomYTInterstitialAd", loader.interstitialAd.getECPM() + "");
            }
            loader.onLoadSuccess();
            // Each event on InterstitialInteractionListener maps one-to-one to a loader callback,
            // reached through the load listener's loader field.
            loader.interstitialAd.setInterstitialAdInteractionListener(new InterstitialInteractionListener(this));
        }

        @Override
        public void onError(int code, String message) {
            Log.e("CustomYTInterstitialAd", "onError, error code = " + code + ", error msg = " + message);
            // The SDK's error code and message are passed through to the framework unchanged.
            loader.onLoadFail(code, message);
        }
    }

    public static class InterstitialInteractionListener implements SAInterstitialAdInteractionListener {
        private final InterstitialLoadListener listener;

        public InterstitialInteractionListener(InterstitialLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdError(int code, String message) {
            Log.e("CustomYTInterstitialAd", "onAdError, error code = " + code + ", error msg = " + message);
            // Errors after loading are reported as play errors, not as load failures.
            listener.loader.onAdPlayError(code, message);
        }

        @Override
        public void onAdShow() {
            listener.loader.onAdShow();
        }

        @Override
        public void onAdClick() {
            listener.loader.onAdClicked();
        }

        @Override
        public void onAdDismiss() {
            listener.loader.onAdClosed();
        }

        @Override
        public void onSkippedVideo() {
            listener.loader.onAdSkip();
        }
    }
}

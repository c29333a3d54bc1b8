/*
 * Adapts a rewarded video ad from the ad SDK to the host framework's custom reward loader. load
 * checks the slot and activity, then, on the ThreadPool load task, copies the optional user id,
 * the extra data and the slot id into the request parameters, creates an SAAllianceAd and starts
 * the load. RewardAdLoadListener stores the delivered video, may set a bid price from its eCPM,
 * reports success and attaches RewardAdInteractionListener. That listener forwards show, click,
 * close, completion, error and reward events to the loader. show and the bid notifications go
 * through allianceAd, and destroy releases rewardVideoAd on the ThreadPool destroy task.
 */
package app.ads.alliance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

import util.ThreadPool;

import java.util.HashMap;

public class AllianceRewardAdLoader extends UniAdCustomRewardLoader {

    /**
     * Set by RewardAdLoadListener when a video arrives; isReady depends on it and destroy clears
     * it.
     */
    public SARewardVideoAd rewardVideoAd;
    public SAAllianceAd allianceAd;

    @Override
    public boolean isReady() {
        return rewardVideoAd != null;
    }

    @Override
    public void load(Activity activity, UniAdSlot adSlot) {
        // Each early failure reports its own code, so a missing slot id is distinguishable from a
        // missing activity or a failed SDK object creation.
        if (adSlot == null || adSlot.getSlotId() == null || adSlot.getSlotId().isEmpty()) {
            super.onLoadFail(36222441, "");
            return;
        }

        if (activity == null) {
            super.onLoadFail(36222442, "activity为空");
            return;
        }

        ThreadPool.runLoad(() -> {
            SAAllianceAdParams rewardParams = new SAAllianceAdParams();
            // The user id and extra are copied only when non-empty; TextUtils.isEmpty treats null
            // and an empty string alike, so otherwise the parameters keep their own defaults.
            if (!TextUtils.isEmpty(adSlot.getUserId())) {
                rewardParams.setUserId(adSlot.getUserId());
            }
            if (!TextUtils.isEmpty(adSlot.getExtra())) {
                rewardParams.setExtraInfo(adSlot.getExtra());
            }
            rewardParams.setPosId(adSlot.getSlotId());

            // A fresh SDK object for each load replaces the earlier one, so show and bid calls act
            // on the newest load.
            allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
            if (allianceAd == null) {
                super.onLoadFail(36222443, "");
                return;
            }
            allianceAd.loadSARewardAd(rewardParams, new RewardAdLoadListener(this));
        });
    }


    @Override
    public void show(Activity activity) {
        ThreadPool.runShow(() -> {
            // Nothing is shown and no error is reported when load has not created an SDK object or
            // the activity is null.
            if (allianceAd != null && activity != null) {
                allianceAd.showRewardAd(activity);
            }
        });
    }

    @Override
    public void destroy() {
        ThreadPool.runDestroy(() -> {
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
                rewardVideoAd = null;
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
        // bidType reaches the SDK as the biddingReason extra, while the lose reason enum stays
        // OTHER.
        HashMap<String, Object> extras = new HashMap<>();
        //竞败原因
        extras.put("biddingReason", bidType);
        if (allianceAd != null) {
            allianceAd.notifyBiddingLose(winPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER, LoseReasonEnum.OTHER, extras);
        }
    }

    public static class RewardAdLoadListener implements SARewardVideoAdLoadListener {

        private final AllianceRewardAdLoader loader;

        public RewardAdLoadListener(AllianceRewardAdLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onResourceLoad() {

        }

        @Override
        public void onRewardVideoAdLoad(SARewardVideoAd saRewardVideoAd) {
            if (saRewardVideoAd == null) {
                loader.onLoadFail(36222444, "");
                return;
            }

            // Stored before success is reported, so isReady already returns true when the
            // framework reacts.
            loader.rewardVideoAd = saRewardVideoAd;
            try {
                // Only bid type 1 reads the price from the video: an eCPM of "200" sets 200, while
                // a null or non-numeric value is caught and logged, and the load still succeeds.
                if (loader.getBidType() == 1) {
                    loader.setBidPrice(Integer.parseInt(saRewardVideoAd.getECPM()));
                }
            } catch (Exception e) {
                Log.e("CustomYTRewardAd", saRewardVideoAd.getECPM() + "");
            }
            loader.onLoadSuccess();
            /**
             * 激励视频互动监听器
             */
            RewardAdInteractionListener interactionListener = new RewardAdInteractionListener(this);
            loader.rewardVideoAd.setRewardVideoAdInteractionListener(interactionListener);
        }

        @Override
        public void onError(int code, String message) {
            Log.e("CustomYTRewardAd", "onError, error code = " + code + ", error msg = " + message);
            // Load errors pass the SDK's code and message through unchanged.
            loader.onLoadFail(code, message);
        }
    }

    public static class RewardAdInteractionListener implements SARewardVideoAdInteractionListener {

        private final RewardAdLoadListener listener;

        public RewardAdInteractionListener(RewardAdLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onVideoError() {
            // The SDK callback carries no code or message, so a fixed code of 1 and a fixed text
            // are reported as the play error.
            listener.loader.onAdPlayError(1, "激励视频发生错误");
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
        public void onAdClose() {
            listener.loader.onAdClosed();
        }

        @Override
        public void onVideoComplete() {
            // Playback completion and the reward are separate events: onAdPlayEnd fires here,
            // while onReward waits for onRewardVerify.
            listener.loader.onAdPlayEnd();
        }

        @Override
        public void onRewardVerify(RewardInfo rewardInfo) {
            // The RewardInfo contents are not passed on; the loader is only told that a reward was
            // verified.
            listener.loader.onReward();
        }
    }
}

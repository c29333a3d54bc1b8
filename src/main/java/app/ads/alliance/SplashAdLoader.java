/*
 * Adapts the ad SDK's splash ad to the host's custom splash loader contract. load checks the slot
 * and activity, then creates the SDK ad object on a worker thread and starts a load. Its results
 * come back through LoadListener, which stores the loaded ad here. show renders the ad into the
 * host's container on the main thread, bid outcomes are forwarded to the SDK, and destroy releases
 * the ad on a background thread. The static helpers let the listener classes reach these fields
 * and the inherited callbacks.
 */
package app.ads.alliance;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;

import java.util.HashMap;

import util.ThreadPool;

public class SplashAdLoader extends UniAdCustomSplashLoader {
    public Activity activity;
    /**
     * Set by show and emptied by clearContainer when the ad is skipped or its timer ends. It stays
     * null until show receives a non-null container.
     */
    public ViewGroup container;
    public SAAllianceAd allianceAd;
    /**
     * Set by LoadListener on a successful load. isReady reports whether it is present, and destroy
     * sets it back to null.
     */
    public SASplashAd splashAd;

    // Static accessors that let the listener classes reach the loader's state and callbacks
    public static SASplashAd getSplashAd(SplashAdLoader loader) {
        return loader.splashAd;
    }

    public static SASplashAd setSplashAd(SplashAdLoader loader, SASplashAd splashAd) {
        loader.splashAd = splashAd;
        return splashAd;
    }

    public static void applyBidPrice(SplashAdLoader loader, int price) {
        loader.setBidPrice(price);
    }

    public static void notifyLoadFail(SplashAdLoader loader, int code, String message) {
        loader.onLoadFail(code, message);
    }

    public static void notifyLoadSuccess(SplashAdLoader loader) {
        loader.onLoadSuccess();
    }

    /**
     * reportLoadFail, notifyLoadFail and reportError all end in the same onLoadFail call.
     */
    public static void reportLoadFail(SplashAdLoader loader, int code, String message) {
        loader.onLoadFail(code, message);
    }

    public static void notifyAdClicked(SplashAdLoader loader) {
        loader.onAdClicked();
    }

    public static void reportError(SplashAdLoader loader, int code, String message) {
        loader.onLoadFail(code, message);
    }

    public static void notifyAdShow(SplashAdLoader loader) {
        loader.onAdShow();
    }

    public static void clearAdContainer(SplashAdLoader loader) {
        loader.clearContainer();
    }

    public static void notifyAdPlayEnd(SplashAdLoader loader) {
        loader.onAdPlayEnd();
    }

    public static void notifyAdSkip(SplashAdLoader loader) {
        loader.onAdSkip();
    }

    public final void clearContainer() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public void destroy() {
        // The null check and the clearing run inside the background task, so a later destroy finds
        // null there and does nothing.
        ThreadPool.runOnBackgroundThread(() -> {
            if (splashAd != null) {
                splashAd.destroy();
                splashAd = null;
            }
        });
    }

    @Override
    public boolean isReady() {
        return splashAd != null;
    }

    @Override
    public void load(Activity activity, UniAdSlot uniAdSlot) {
        // A null, missing or empty slot id fails at once with its own code, before the activity is
        // checked.
        if (uniAdSlot == null || uniAdSlot.getSlotId() == null || uniAdSlot.getSlotId().isEmpty()) {
            super.onLoadFail(36222451, "posId无效");
            return;
        }
        if (activity == null) {
            super.onLoadFail(36222452, "activity为空");
            return;
        }

        // Kept for show, which builds its FrameLayout from it.
        this.activity = activity;
        ThreadPool.runOnWorkerThread(() -> {
            SAAllianceAdParams saAllianceAdParams = new SAAllianceAdParams();
            saAllianceAdParams.setPosId(uniAdSlot.getSlotId());

            // allianceAd is assigned on the worker thread. Until then, show and the bid callbacks
            // skip their SDK calls.
            allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
            if (allianceAd == null) {
                super.onLoadFail(36222453, "创建SAAllianceAd失败");
                return;
            }

            // The null second argument and 3000 go to the SDK as given. Results arrive through a
            // new LoadListener bound to this loader.
            allianceAd.loadSASplashAd(saAllianceAdParams, null, 3000, new LoadListener(this));

        });
    }

    @Override
    public void onBidFail(int winnerPrice, int biddingReason) {
        super.onBidFail(winnerPrice, biddingReason);
        // The bidding reason reaches the SDK in a map under the key biddingReason. The winner
        // price is reported in CNY, with the other party typed as OTHER.
        HashMap<String, Object> params = new HashMap<>();
        params.put("biddingReason", biddingReason);
        if (allianceAd != null) {
            allianceAd.notifyBiddingLose(winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER,
                    LoseReasonEnum.OTHER, params);
        }
    }

    @Override
    public void onBidSuccess(int price, int sort) {
        super.onBidSuccess(price, sort);
        if (allianceAd != null) {
            // 根据竞胜价格和货币类型上报竞胜
            allianceAd.notifyBiddingWin(price, CurrencyEnum.CNY, AdnTypeEnum.OTHER, null);
        }
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // If there is no SDK ad or no container, nothing is shown and only an error is logged.
        if (allianceAd != null && viewGroup != null) {
            container = viewGroup;

            // View changes are posted to the main thread, as Android requires for touching the
            // view hierarchy.
            ThreadPool.runOnMainThread(() -> {

                // With an activity, the ad renders into a new full-size FrameLayout that then
                // replaces the container's children. Without one, the container is emptied and
                // used directly.
                if (activity != null) {
                    FrameLayout frameLayout = new FrameLayout(activity);
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    allianceAd.showSplash(frameLayout);

                    viewGroup.removeAllViews();
                    viewGroup.addView(frameLayout);
                } else {
                    viewGroup.removeAllViews();
                    allianceAd.showSplash(viewGroup);
                }
            });
        } else {
            Log.e("CustomYTSplashAd", "saAllianceAd || viewGroup is null");
        }
    }
}

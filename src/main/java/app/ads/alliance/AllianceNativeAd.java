/*
 * Wraps one express feed ad from the ad SDK as a native ad for the host framework.
 * AllianceNativeAdLoader builds it with the activity, the feed ad and the SAAllianceAd of that
 * load. render attaches an interaction listener and asks the SDK to render, and only a successful
 * render fills nativeView, which getNativeAd returns. Bid outcomes go to the SAAllianceAd, and
 * destroy releases the feed ad on the ThreadPool destroy task.
 */
package app.ads.alliance;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import util.ThreadPool;

import java.util.HashMap;

public class AllianceNativeAd extends UniAdCustomNativeAd {
    public           Activity          activity;
    public           SAExpressFeedAd   expressFeedAd;
    /**
     * The same instance is passed to every native ad from one load, so bid notifications from any
     * of them reach the same SDK object.
     */
    public           SAAllianceAd      allianceAd;
    /**
     * Stays null until onRenderSuccess runs, so getNativeAd returns null before a successful
     * render.
     */
    public           View              nativeView;

    public AllianceNativeAd(Activity activity, SAExpressFeedAd feedAd, SAAllianceAd allianceAd) {
        this.activity = activity;
        this.expressFeedAd = feedAd;
        this.allianceAd = allianceAd;
    }

    @Override
    public void destroy() {
        ThreadPool.runDestroy(() -> {
            if (expressFeedAd != null) {
                expressFeedAd.destroy();
                expressFeedAd = null;
            }
        });
    }

    @Override
    public View getNativeAd() {
        return nativeView;
    }

    @Override
    public void onBidSuccess(int price, int sort) {
        super.onBidSuccess(price, sort);
        if (allianceAd != null) {
            allianceAd.notifyBiddingWin(price, CurrencyEnum.CNY, AdnTypeEnum.OTHER, null);
        }
    }

    @Override
    public void onBidFail(int winPrice, int bidType) {
        super.onBidFail(winPrice, bidType);
        HashMap<String, Object> extras = new HashMap<>();
        //竞败原因
        extras.put("biddingReason", bidType);
        if (allianceAd != null) {
            allianceAd.notifyBiddingLose(winPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER, LoseReasonEnum.OTHER, extras);
        }
    }

    @Override
    public void render() {
        // Without a feed ad, either never given or already destroyed, render only logs and reports
        // nothing to the framework.
        if (expressFeedAd == null) {
            Log.e("CustomYTNativeAd", "saExpressFeedAd is null");
            return;
        }
        // The listener is attached before render is requested, so the render result and later
        // clicks, shows and closes are routed back to this object.
        expressFeedAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
            @Override
            public void onAdClick() {
                onAdClicked();
            }

            @Override
            public void onAdShow() {
                AllianceNativeAd.this.onAdShow();
            }

            @Override
            public void onRenderFail(int code, String message) {
                Log.e("CustomYTNativeAd", code + ", msg = " + message);
                AllianceNativeAd.this.onRenderFail(code, message);
            }

            @Override
            public void onRenderSuccess(View view) {
                AllianceNativeAd.this.onRenderSuccess();
                nativeView = view;
            }

            @Override
            public void onAdClose() {
                onAdClosed("用户不感兴趣");
                // Removes the rendered view from its container so the closed ad disappears;
                // nothing is removed if no view was rendered or it is not attached.
                if (nativeView != null && nativeView.getParent() != null) {
                    ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                }
            }
        });
        expressFeedAd.render();
    }
}

/*
 * Receives the ad SDK's splash load results for one loader and turns them into that loader's
 * success or failure callbacks. For a loaded ad it stores the ad, may set a bid price, reports
 * success, and then attaches an InteractionListener for display events.
 */
package app.ads.alliance;

import android.util.Log;

import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;

public class LoadListener implements SASplashAdLoadListener {
    public final SplashAdLoader loader;

    public LoadListener(SplashAdLoader loader) {
        this.loader = loader;
    }


    @Override
    public void onError(int errorCode, String message) {

        Log.e("CustomYTSplashAd", "onError, error code = " + errorCode + ", error msg = " + message);

        SplashAdLoader.reportLoadFail(loader, errorCode, message);
    }

    @Override
    public void onResourceLoad() {

    }

    @Override
    public void onSplashAdLoad(SASplashAd splashAd) {
        if (splashAd == null) {
            SplashAdLoader.reportError(loader, 36222455, "加载失败，广告为空");
            return;
        }

        // The ad is stored before success is reported, so the loader's isReady already returns
        // true when the host hears of it.
        SplashAdLoader.setSplashAd(loader, splashAd);
        try {
            if (loader.getBidType() == 1) {
                // For bid type 1 the ECPM string becomes the bid price, for example "120" gives
                // 120. A non-numeric value throws and is logged, and the load still succeeds
                // without a price.
                SplashAdLoader.applyBidPrice(loader, Integer.parseInt(SplashAdLoader.getSplashAd(loader).getECPM()));
            }
        } catch (Exception e) {
            Log.e("CustomYTSplashAd", "价格设置失败：ecpm = " + SplashAdLoader.getSplashAd(loader).getECPM());
        }
        SplashAdLoader.notifyLoadSuccess(loader);
        SplashAdLoader.getSplashAd(loader).setSplashAdInteractionListener(new InteractionListener(this));
    }

    @Override
    public void onTimeOut() {
        SplashAdLoader.notifyLoadFail(loader, 36222454, "加载开屏广告超时");
    }

}

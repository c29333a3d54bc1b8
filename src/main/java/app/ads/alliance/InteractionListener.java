/*
 * Relays splash ad display events from the ad SDK to the owning loader, which it reaches through
 * the LoadListener that created it. Skip and timer end also empty the ad container.
 */
package app.ads.alliance;

import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;

public class InteractionListener implements SASplashAdInteractionListener {
    public final LoadListener loadListener;

    public InteractionListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClick() {
        SplashAdLoader.notifyAdClicked(loadListener.loader);
    }

    @Override
    public void onAdShow() {
        SplashAdLoader.notifyAdShow(loadListener.loader);
    }

    @Override
    public void onAdSkip() {
        // Emptying comes first, so the ad view is gone before the host is told the ad ended.
        SplashAdLoader.clearAdContainer(loadListener.loader);
        SplashAdLoader.notifyAdSkip(loadListener.loader);
    }

    @Override
    public void onAdTimeOver() {
        SplashAdLoader.clearAdContainer(loadListener.loader);
        SplashAdLoader.notifyAdPlayEnd(loadListener.loader);
    }
}

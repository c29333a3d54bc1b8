/*
 * Routes each ad format's load to its own loader, built with the session's activity reference, the
 * package name as app id and the listener's onError as load callback. Whichever load ran last
 * becomes current, and each show method acts only if current has the matching type, so showing an
 * interstitial after loading a banner does nothing. Bid notices build a query from the current
 * ad's position and id plus the caller's extras, and send it to the configured server through
 * ExposureReporter.
 */
package com.seldenix.ssp.ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAd;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.banner.BannerAdImpl;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.seldenix.ssp.ad.interstitial.InterstitialAdImpl;
import com.seldenix.ssp.ad.interstitial.InterstitialAdLoader;
import com.seldenix.ssp.ad.network.UrlUtils;
import com.seldenix.ssp.ad.splash.SplashAdImpl;
import com.seldenix.ssp.ad.t.NativeFeedAdImpl2;
import com.seldenix.ssp.ad.u.RewardVideoAdImpl;
import com.seldenix.ssp.ad.u.RewardVideoAdLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's ad session of one activity. Each load replaces the session's current loader, which the
 * show calls and the bid notices use.
 */
public final class SAAllianceAdImpl implements SAAllianceAd {
    /**
     * Weak, so the session doesn't keep the activity from being collected; every loader gets this
     * same reference.
     */
    private final WeakReference<Activity> reference;
    private final String appId;
    /**
     * The loader made by the latest load of any format; null until the first load and never
     * cleared here.
     */
    private AdGlobalState<?> current;

    SAAllianceAdImpl(Activity activity) {
        this.reference = new WeakReference<>(activity);
        // The activity's package name serves as the app id of every load.
        this.appId = activity.getPackageName();
    }

    @Override
    public void loadSASplashAd(SAAllianceAdParams params, View skipView, int timeout, SASplashAdLoadListener listener) {
        // The listener's onError doubles as the AdLoadCallback; load gets 1 here, where the native
        // feed passes its adCount.
        SplashAdImpl impl = new SplashAdImpl(reference, appId, params.getPosId(), params, listener, listener::onError, skipView, timeout);
        // Assigned before load starts, so show calls and bid notices made while it loads already
        // reach this loader.
        current = impl;
        impl.load(1);
    }

    @Override
    public void loadSAInterstitialAd(SAAllianceAdParams params, SAInterstitialAdLoadListener listener) {
        InterstitialAdImpl impl = new InterstitialAdImpl(reference, appId, params.getPosId(), params, listener, listener::onError);
        current = impl;
        impl.load(1);
    }

    @Override
    public void loadSARewardAd(SAAllianceAdParams params, SARewardVideoAdLoadListener listener) {
        RewardVideoAdImpl impl = new RewardVideoAdImpl(reference, appId, params.getPosId(), params, listener, listener::onError);
        current = impl;
        impl.load(1);
    }

    /**
     * The express feed is the native feed's items handed over as express ads.
     */
    @Override
    public void loadSAExpressFeedAd(SAAllianceAdParams params, SAExpressFeedAdVideoListener videoListener, SAExpressFeedAdLoadListener listener) {
        // Goes through the native feed load, so current becomes the native loader and later bid
        // notices refer to it.
        loadSANativeFeedAd(params, new SANativeFeedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onNativeFeedAdLoad(List<SANativeFeedAd> ads) {
                List<SAExpressFeedAd> expressAds = new ArrayList<>();
                // Each native item gets the video listener before it is handed over as an express
                // ad.
                for (SANativeFeedAd ad : ads) {
                    ad.setExpressFeedAdVideoListener(videoListener);
                    expressAds.add((SAExpressFeedAd) ad);
                }
                // Both callbacks fire only after every item is converted; an empty list still
                // triggers both.
                listener.onResourceLoad();
                listener.onExpressFeedAdLoad(expressAds);
            }
        });
    }

    @Override
    public void loadSANativeFeedAd(SAAllianceAdParams params, SANativeFeedAdLoadListener listener) {
        NativeFeedAdImpl2 impl = new NativeFeedAdImpl2(reference, appId, params.getPosId(), params, listener, listener::onError);
        current = impl;
        // The native feed passes its own adCount, where every other format passes 1.
        impl.load(impl.adCount);
    }

    @Override
    public void loadSABannerAd(SAAllianceAdParams params, ViewGroup container, SABannerAdLoadListener listener) {
        BannerAdImpl impl = new BannerAdImpl(reference, appId, params.getPosId(), container, params, listener, listener::onError);
        current = impl;
        impl.load(1);
    }

    @Override
    public void showSplash(ViewGroup container) {
        // Does nothing unless the latest load was a splash.
        if (current instanceof SplashAdImpl) {
            ((SplashAdImpl) current).show(container);
        }
    }

    @Override
    public void showInterstitial(Activity activity) {
        // Any InterstitialAdLoader subclass qualifies; InterstitialAdImpl's onShow itself returns
        // early until its ad is loaded.
        if (current instanceof InterstitialAdLoader) {
            ((InterstitialAdLoader) current).onShow(activity);
        }
    }

    @Override
    public void showRewardAd(Activity activity) {
        // A reward ad shows through onActivityReady with the given activity.
        if (current instanceof RewardVideoAdLoader) {
            ((RewardVideoAdLoader) current).onActivityReady(activity);
        }
    }

    @Override
    public void notifyBiddingWin(int price, CurrencyEnum currency, AdnTypeEnum adnType, Map<String, Object> extras) {
        // Win sends the price; lose sends winPrice and reason in its place.
        Map<String, Object> query = new HashMap<>();
        query.put("price", price);
        notifyBidding("win", currency, adnType, query, extras);
    }

    @Override
    public void notifyBiddingLose(int winPrice, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum reason, Map<String, Object> extras) {
        Map<String, Object> query = new HashMap<>();
        query.put("winPrice", winPrice);
        query.put("reason", reason);
        notifyBidding("lose", currency, adnType, query, extras);
    }

    /**
     * Sends GET /bid/{result} for the current loader's ad, with the extras in the query.
     */
    private void notifyBidding(String result, CurrencyEnum currency, AdnTypeEnum adnType, Map<String, Object> query, Map<String, Object> extras) {
        String server = AdSdkManager.getInstance().getServerUrl();
        // Without a server URL or before any load, the notice is dropped without a sign.
        if (TextUtils.isEmpty(server) || current == null) {
            return;
        }
        query.put("posId", current.posId);
        // adInfo stays null until the loader has parsed an ad; adId is then put as null.
        query.put("adId", current.adInfo == null ? null : current.adInfo.adId);
        query.put("currency", currency);
        query.put("adn", adnType);
        // Extras go in last, so a key like price overrides the built value: extras {price: 5} with
        // price 100 sends 5.
        if (extras != null) {
            query.putAll(extras);
        }
        ExposureReporter.send(UrlUtils.withParams(server + "/bid/" + result, query), current.lock);
    }
}

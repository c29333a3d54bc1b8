/*
 * Declares the ad operations the app calls: six load methods, each taking the request params and a
 * listener for its own ad type, three show methods for splash, interstitial and reward, and two
 * bidding notices.
 */
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import java.util.Map;

/**
 * One ad session of an activity: loads each ad type, shows the loaded one and sends the bid
 * notices of the last load to the ad server.
 */
public interface SAAllianceAd {
    /**
     * Splash is the only load that takes a skip view and a timeout, and its listener is the only
     * one with onTimeOut.
     */
    void loadSASplashAd(SAAllianceAdParams params, View skipView, int timeout, SASplashAdLoadListener listener);

    void loadSAInterstitialAd(SAAllianceAdParams params, SAInterstitialAdLoadListener listener);

    void loadSARewardAd(SAAllianceAdParams params, SARewardVideoAdLoadListener listener);

    /**
     * The feed load takes a video listener alongside the load listener.
     */
    void loadSAExpressFeedAd(SAAllianceAdParams params, SAExpressFeedAdVideoListener videoListener, SAExpressFeedAdLoadListener listener);

    void loadSANativeFeedAd(SAAllianceAdParams params, SANativeFeedAdLoadListener listener);

    /**
     * Banner is the only type that gets its container at load time; splash gets its container
     * later, in showSplash.
     */
    void loadSABannerAd(SAAllianceAdParams params, ViewGroup container, SABannerAdLoadListener listener);

    void showSplash(ViewGroup container);

    void showInterstitial(Activity activity);

    void showRewardAd(Activity activity);

    /**
     * The win notice carries the winning price with its currency and the network type; the lose
     * notice carries the price that won instead, plus a loss reason.
     */
    void notifyBiddingWin(int price, CurrencyEnum currency, AdnTypeEnum adnType, Map<String, Object> extras);

    void notifyBiddingLose(int winPrice, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum reason, Map<String, Object> extras);
}

/*
 * BannerAdImpl calls onAdShow when the banner shows and onAdClick on each click.
 */
package com.seldenix.ssp.ad.api.banner;

public interface SABannerAdInteractionListener {
    void onAdShow();

    void onAdClick();
}

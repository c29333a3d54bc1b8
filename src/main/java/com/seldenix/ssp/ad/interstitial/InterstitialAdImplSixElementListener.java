/*
 * Routes taps on the interstitial's app-function, permission and privacy links to
 * InterstitialAdImpl.openUrl, using the matching URL from sixElement, and logs each tap.
 */
package com.seldenix.ssp.ad.interstitial;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldenix.ssp.ad.shake.SixElementClickHelper;
import com.seldenix.ssp.ad.utils.Logger;

final class InterstitialAdImplSixElementListener implements SixElementClickHelper.OnSixElementClickListener {
    final InterstitialAdImpl adImpl;

    InterstitialAdImplSixElementListener(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    /**
     * The highlight is transparent, so the tapped link shows no highlight. The view must be a
     * TextView, or the cast throws.
     */
    @Override
    public final void onFunctionClick(View view) {
        ((TextView)view).setHighlightColor(Color.TRANSPARENT);
        // getAppIntro supplies the URL for the function link; the other two handlers differ only
        // in the getter they call and the log text.
        InterstitialAdImpl.openUrl(this.adImpl, this.adImpl.sixElement.getAppIntro());
        Logger.debug("ADallianceLog", "NMInterstitialAdImpl: click function of sixElement");
    }

    /**
     * The TextView cast runs first here too, so a view of another type throws before any URL is
     * opened.
     */
    @Override
    public final void onPermissionClick(View view) {
        ((TextView)view).setHighlightColor(Color.TRANSPARENT);
        InterstitialAdImpl.openUrl(this.adImpl, this.adImpl.sixElement.getPermissionUrl());
        Logger.debug("ADallianceLog", "NMInterstitialAdImpl: click permission of sixElement");
    }

    @Override
    public final void onPrivacyClick(View view) {
        ((TextView)view).setHighlightColor(Color.TRANSPARENT);
        InterstitialAdImpl.openUrl(this.adImpl, this.adImpl.sixElement.getPrivacyUrl());
        Logger.debug("ADallianceLog", "NMInterstitialAdImpl: click privacy of sixElement");
    }
}

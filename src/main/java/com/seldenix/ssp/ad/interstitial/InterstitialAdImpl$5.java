package com.seldenix.ssp.ad.interstitial;

import android.app.Dialog;
import android.content.Context;

/**
 * The back key does not dismiss this dialog.
 */
final class InterstitialAdImpl$5 extends Dialog {
    final InterstitialAdImpl adImpl;

    InterstitialAdImpl$5(InterstitialAdImpl adImpl, Context context) {
        super(context);
        this.adImpl = adImpl;
    }

    // 屏蔽返回键
    @Override
    public final void onBackPressed() {
    }
}

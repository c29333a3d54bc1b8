/*
 * A Dialog that carries the interstitial impl and overrides onBackPressed with an empty body, so
 * pressing back leaves it open.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Dialog;
import android.content.Context;

final class InterstitialAdImplDialog extends Dialog {
    final InterstitialAdImpl adImpl;

    InterstitialAdImplDialog(InterstitialAdImpl adImpl, Context context) {
        super(context);
        this.adImpl = adImpl;
    }

    // 屏蔽返回键
    @Override
    public final void onBackPressed() {
    }
}

package com.seldenix.ssp.ad.t;

import android.view.View;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.constant.NativeFeedAdTypes;

public final class NativeFeedAdItem extends NativeFeedAdImpl {
    private View adView = null;
    public SAAllianceAdData adData;
    public NativeFeedAdImpl2 nativeFeedAd;

    protected NativeFeedAdItem() {
    }

    @Override
    public final String getAdSource() {
        // Every item reports the same fixed source constant.
        return NativeFeedAdTypes.SOURCE;
    }

    @Override
    public final void destroy() {
        // Adds nothing beyond the parent's cleanup.
        super.destroy();
    }
}

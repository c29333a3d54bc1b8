package com.seldenix.ssp.ad.u;

/**
 * The loaded reward video ad handed to the app; its destroy releases the impl's video and screen.
 */
public final class RewardVideoAdHolder extends RewardVideoAdBase {
    private RewardVideoAdImpl impl;

    RewardVideoAdHolder(RewardVideoAdImpl impl) {
        this.impl = impl;
    }

    @Override
    public void destroy() {
        // The base destroy runs on every call, but the impl is released at most once.
        super.destroy();
        // The impl is nulled so a second destroy skips this.
        if (impl != null) {
            impl.release();
            impl = null;
        }
    }
}

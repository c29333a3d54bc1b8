/*
 * Polls on its looper until the banner material is loaded, then logs it and finishes the load; if
 * loading takes too long, it stops and reports a timeout error.
 */
package com.seldenix.ssp.ad.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BannerAdImplMaterialHandler extends Handler {
    final BannerAdImpl adImpl;

    BannerAdImplMaterialHandler(BannerAdImpl adImpl, Looper looper) {
        super(looper);
        this.adImpl = adImpl;
    }

    @Override
    public final void handleMessage(Message message) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        super.handleMessage(message);
        if (this.adImpl.loaded) {
            BannerAdImpl.logMaterialReady(this.adImpl, this.adImpl.pendingUrl);
            this.adImpl.onMaterialLoaded();
        } else {
            // 每100ms轮询一次，超过3秒视为素材加载超时
            this.adImpl.elapsedMillis += 100;
            // Each unloaded message adds 100 ms, so counting from 0, the 30th message reaches 3000
            // and stops loading instead of posting another poll.
            if (this.adImpl.elapsedMillis >= 3000) {
                this.adImpl.stopLoading();
                this.adImpl.reportLoadError("素材加载超时", "1", "加载超时导致素材不可用");
            } else {
                this.adImpl.handler.sendEmptyMessageDelayed(0, 100L);
            }
        }

    }
}

/*
 * Receives the result of the banner's image load. On success it stores the bitmap, builds the
 * content view, hands that view to the holder and marks the material ready. On failure it reports
 * a load failure with code "1".
 */
package com.seldenix.ssp.ad.banner;

import android.graphics.Bitmap;

import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.utils.Logger;

/**
 * 缓冲图片
 */
final class BannerAdImplImageListener implements ImageLoader.ImageLoadListener {
    final BannerAdImpl adImpl;

    BannerAdImplImageListener(BannerAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onSuccess(String url, Bitmap bitmap) {
        this.adImpl.bitmap = bitmap;
        this.adImpl.displayBitmap = bitmap;
        BannerAdImpl.createContentView(this.adImpl);
        this.adImpl.holder.view = this.adImpl.contentView;
        this.adImpl.onMaterialReady();
        // loadStartTime is overwritten with the elapsed time: for example, a start of 1000 ms and
        // a callback at 1450 ms leave 450.
        this.adImpl.loadStartTime = System.currentTimeMillis() - this.adImpl.loadStartTime;
        Logger.info("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 旧填充耗时： " + this.adImpl.loadStartTime);
    }

    @Override
    public final void onFailure(String url, Exception exception) {
        this.adImpl.loadStartTime = System.currentTimeMillis() - this.adImpl.loadStartTime;
        Logger.info("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 旧填充耗时： " + this.adImpl.loadStartTime);
        this.adImpl.onLoadFail("1", "加载素材失败");
    }
}

package com.seldenix.ssp.ad.banner;

import com.seldenix.ssp.ad.utils.DownloadUtil;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;

/**
 * 下载GIF
 */
final class BannerAdImplGifListener implements DownloadUtil.DownloadListener {
    final BannerAdImpl adImpl;

    BannerAdImplGifListener(BannerAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onSuccess(File file) {
        // gifPath is set only on success. On failure it keeps its previous value, so attach skips
        // the GIF if that value was empty.
        // aaaccc 是下载后的固定文件名
        this.adImpl.gifPath = file.getAbsolutePath() + "/aaaccc.gif";
    }

    @Override
    public final void onFailure(Exception exception) {
        // A failed GIF is only logged. The banner still shows with its image.
        Logger.info("DownloadUtil", "文件下载失败" + exception);
    }
}

/*
 * Turns APK download progress messages into UI updates for the interstitial. message.what carries
 * the percentage, or -100 once the download completes. Progress updates the bar and the action
 * button text, in short or long form depending on compactMode. Completion sets the bar to 100,
 * shows the install text and calls onDownloadComplete.
 */
package com.seldenix.ssp.ad.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldenix.ssp.ad.utils.Logger;

final class InterstitialAdImplDownloadHandler extends Handler {
    final InterstitialAdImpl adImpl;

    InterstitialAdImplDownloadHandler(InterstitialAdImpl adImpl, Looper looper) {
        super(looper);
        this.adImpl = adImpl;
    }

    @Override
    public final void handleMessage(Message message) {
        // If the handling thread is interrupted, all UI updates are skipped, but the message is
        // still passed to super.handleMessage.
        if (!Thread.currentThread().isInterrupted()) {
            // what 为下载进度，-100 表示下载完成
            int progress = message.what;
            Logger.debug("ADallianceLog", "Handle apk 下载进度： " + progress);
            if (progress == -100) {
                // A completion message is ignored while downloadStatus is 1.
                if (this.adImpl.downloadStatus != 1) {
                    InterstitialAdImpl.markDownloadFinished(this.adImpl);
                    this.adImpl.progressBar.setProgress(100);
                    if (this.adImpl.compactMode) {
                        this.adImpl.actionButton.setText("安装");
                    } else {
                        this.adImpl.actionButton.setText("点击安装");
                    }

                    this.adImpl.onDownloadComplete();
                }
            } else {
                if (progress > 0 && progress < 100) {
                    InterstitialAdImpl.showProgressBar(this.adImpl);
                }

                this.adImpl.progressBar.setProgress(progress);
                // The paused text takes priority over the percentage; for example, progress 45
                // while not paused shows "45%" in compact mode and "下载中：45%" otherwise.
                if (this.adImpl.paused) {
                    if (this.adImpl.compactMode) {
                        this.adImpl.actionButton.setText("暂停");
                    } else {
                        this.adImpl.actionButton.setText("下载暂停");
                    }
                } else if (this.adImpl.compactMode) {
                    this.adImpl.actionButton.setText(progress + "%");
                } else {
                    this.adImpl.actionButton.setText("下载中：" + progress + "%");
                }

                // At 100 or above, the bar is hidden and the install text replaces the percentage
                // just set; this looks like completion, but onDownloadComplete is not called.
                if (progress >= 100) {
                    InterstitialAdImpl.hideProgressBar(this.adImpl);
                    if (this.adImpl.compactMode) {
                        this.adImpl.actionButton.setText("安装");
                    } else {
                        this.adImpl.actionButton.setText("点击安装");
                    }
                }
            }
        }

        super.handleMessage(message);
    }
}

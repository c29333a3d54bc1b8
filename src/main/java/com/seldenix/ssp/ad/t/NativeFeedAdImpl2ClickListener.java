/*
 * Handles clicks on the video area. When preProcessVideo accepts the "user" trigger, playback
 * stops and any open click dialog is dismissed. Exceptions are logged under code "004" with
 * message tag 005.
 */
package com.seldenix.ssp.ad.t;

import android.view.View;

import com.seldenix.ssp.ad.manager.AdLogReporter;

// 视频区域的点击监听
public final class NativeFeedAdImpl2ClickListener implements View.OnClickListener {
    final NativeFeedAdImpl2 adImpl;

    public NativeFeedAdImpl2ClickListener(NativeFeedAdImpl2 adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onClick(View v) {
        try {
            // When preProcessVideo returns false, the click does nothing.
            if (adImpl.preProcessVideo("user")) {
                // 停止播放视频
                adImpl.stopPlayback();

                // 关闭点击弹框
                if (adImpl.clickHandler != null) {
                    adImpl.clickHandler.dismiss();
                }
            }
        } catch (Exception ex) {
            AdLogReporter.getInstance().error("004", "NMNativeFeedAdImpl 005: " + ex.getMessage(), ex);
        }
    }
}

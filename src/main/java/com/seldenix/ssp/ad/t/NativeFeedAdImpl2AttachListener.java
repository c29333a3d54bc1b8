/*
 * Reacts to the ad view being attached to or detached from a window, on behalf of a
 * NativeFeedAdImpl2 whose fields it reads and changes directly. Attach is passed straight to
 * handleViewAttached. Detach tears down in this order: stop video playback, clear the attached
 * flag, dismiss the click dialog, stop the video controller and drop the exposure callback, then
 * unregister the local broadcast receiver. Any exception during teardown is logged under code
 * "004" instead of being thrown.
 */
package com.seldenix.ssp.ad.t;

import android.content.Context;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldenix.ssp.ad.manager.AdLogReporter;
import com.seldenix.ssp.ad.utils.AppContextUtils;

// NativeFeedAd的OnAttachStateChangeListener
public final class NativeFeedAdImpl2AttachListener implements View.OnAttachStateChangeListener {
    /**
     * Owner whose state both callbacks read and change.
     */
    final NativeFeedAdImpl2 adImpl;

    public NativeFeedAdImpl2AttachListener(NativeFeedAdImpl2 adImpl) {
        this.adImpl = adImpl;
    }


    @Override
    public final void onViewAttachedToWindow(View view) {
        adImpl.handleViewAttached(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Catching here keeps a teardown failure out of the view's detach dispatch; steps after
        // the failing one are skipped.
        try {
            // Playback is stopped only when a player view exists, and isVideoStop is set before
            // stopPlayback runs.
            if (adImpl.playerInfo.playerView != null) {
                adImpl.playerInfo.isVideoStop = true;
                // 视频停止播放
                adImpl.stopPlayback();
            }

            adImpl.attached = false;

            // 关闭点击弹框
            if (adImpl.clickHandler != null) {
                adImpl.clickHandler.dismiss();
            }

            // 停止视频控制器
            if (adImpl.videoController != null) {
                adImpl.videoController.stop();
                // The exposure callback is removed only together with the controller, so it stays
                // in place when no controller exists.
                adImpl.removeExposureCallback();
            }

            // 删除监听
            Context appContext = AppContextUtils.getAppContext(adImpl.context);
            // Unregisters only when an app context exists, the registered flag is set and a
            // receiver is held.
            if (appContext != null && adImpl.receiverRegistered && adImpl.broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(adImpl.broadcastReceiver);
                adImpl.onReceiverUnregistered();
            }
        } catch (Exception ex) {
            AdLogReporter.getInstance().error("004", "NMNativeFeedAdImpl 004: " + ex.getMessage(), ex);
        }
    }
}

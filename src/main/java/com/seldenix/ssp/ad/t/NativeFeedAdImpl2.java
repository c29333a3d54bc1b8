/*
 * Loads feed ads and turns each into a NativeFeedAdItem backed by a fresh impl of this class,
 * which then owns that one ad. For that ad, render builds an image or video view, and bind hooks
 * attach, touch and click listeners onto it. The attach path reports the show, registers the
 * stop-video receiver and starts the video, while a tap reports the click with its coordinates and
 * opens the target. playerInfo is shared by the video's callbacks, the receiver and
 * preProcessVideo.
 */
package com.seldenix.ssp.ad.t;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAd;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.video.VideoController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The feed loader, and the state of each loaded ad: the impl that loads makes, for each ad, a
 * NativeFeedAdItem and an impl of its own that holds that ad (adInfo), its view's video, click
 * dialog and receiver, and sends its reports. render builds the ad's view; registerView binds the
 * views of the app.
 */
public class NativeFeedAdImpl2 extends NativeFeedAdLoader {
    /**
     * Local broadcast that stops the feed's playing video; a full screen video sends it as it starts.
     */
    public static final String ACTION_STOP_VIDEO = "com.seldenix.ssp.ad.STOP_FEED_VIDEO";
    /**
     * Passed to the express listener's onRenderFail when the ad's image fails to load.
     */
    public static final int CODE_RENDER_FAIL = 40005;

    /**
     * playerView is set only for an ad with a video URL; isVideoStop turns true on play end, error
     * or stopPlayback, and false on each attach.
     */
    public static final class PlayerInfo {
        public View playerView;
        public boolean isVideoStop;
    }

    final PlayerInfo playerInfo = new PlayerInfo();
    /**
     * Set on attach and not cleared by any code here.
     */
    boolean attached;
    /**
     * The dislike dialog; each tap of the close control replaces it with a new one.
     */
    Dialog clickHandler;
    VideoController videoController;
    /**
     * Set only on the per-ad impls that onAdLoaded creates, to the activity or, once that is gone,
     * the SDK's context; render and the reports need it.
     */
    Context context;
    /**
     * Keeps repeated attaches from registering the receiver twice; onReceiverUnregistered clears
     * it so the next attach registers again.
     */
    boolean receiverRegistered;
    /**
     * Stops the video only when preProcessVideo finds one playing, so an image ad or a finished
     * video ignores the broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (preProcessVideo("broadcast")) {
                stopPlayback();
            }
        }
    };
    /**
     * Links the per-ad impl to the item handed to the app, whose listeners receive the show,
     * click, render and close events.
     */
    private NativeFeedAdItem item;

    public NativeFeedAdImpl2(WeakReference<Activity> activity, String appId, String slotId, SAAllianceAdParams adParams,
                             SANativeFeedAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(activity, appId, slotId, adParams, adLoadListener, adLoadCallback);
    }

    /**
     * Each ad gets its own impl built from the same arguments, so one ad's state never mixes with
     * another's; the items reach the load listener in one call, in the order of ads.
     */
    @Override
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
        List<SANativeFeedAd> items = new ArrayList<>();
        for (SAAllianceAdData data : ads) {
            NativeFeedAdImpl2 adImpl = new NativeFeedAdImpl2(reference, appId, posId, params, loadListener, adLoadCallback);
            adImpl.context = AppContextUtils.getContext(reference);
            adImpl.setAdInfo(data);
            adImpl.item = new NativeFeedAdItem();
            adImpl.item.adData = data;
            adImpl.item.nativeFeedAd = adImpl;
            adImpl.item.ecpm = data.ecpm;
            items.add(adImpl.item);
        }
        loadListener.onNativeFeedAdLoad(items);
    }

    /**
     * Builds the ad's view: its image, or its video, with a close control. The view is bound first,
     * then goes to the express listener's onRenderSuccess once its image has arrived (a video's view
     * at once).
     */
    View render() {
        FrameLayout adView = new FrameLayout(context);
        // Binding first puts the attach listener in place before the view can be attached, and
        // makes the whole view the click target.
        bind(adView, Collections.singletonList(adView));
        if (!TextUtils.isEmpty(adInfo.videoUrl)) {
            videoController = new VideoController(context, adInfo.videoUrl, new VideoController.PlayListener() {
                @Override
                public void onPlayEnd() {
                    playerInfo.isVideoStop = true;
                }

                @Override
                public void onPlayError() {
                    playerInfo.isVideoStop = true;
                    Logger.error("ADallianceLog", "feed video failed: " + adInfo.videoUrl);
                }
            });
            playerInfo.playerView = videoController.view;
            adView.addView(playerInfo.playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            addCloseControl(adView);
            // A video view counts as rendered at once, before any frame plays.
            item.expressListener.onRenderSuccess(adView);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            adView.addView(imageView);
            addCloseControl(adView);
            // The view is returned at once; onRenderSuccess or onRenderFail arrives later, from
            // the image loader's callback.
            ImageLoader.load(adInfo.imageUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    item.expressListener.onRenderSuccess(adView);
                }

                @Override
                public void onFailure(String url, Exception exception) {
                    item.expressListener.onRenderFail(CODE_RENDER_FAIL, exception.getMessage());
                }
            });
        }
        return adView;
    }

    /**
     * The close control opens the click dialog, whose "不感兴趣" closes the ad.
     */
    private void addCloseControl(FrameLayout adView) {
        TextView close = new TextView(context);
        close.setText("×");
        close.setPadding(16, 0, 16, 0);
        // Each tap builds a fresh dialog; only its dislike label closes the ad, dismissing the
        // dialog first.
        close.setOnClickListener(v -> {
            TextView dislike = new TextView(v.getContext());
            dislike.setText("不感兴趣");
            dislike.setPadding(48, 32, 48, 32);
            clickHandler = new Dialog(v.getContext());
            clickHandler.setContentView(dislike);
            dislike.setOnClickListener(d -> {
                clickHandler.dismiss();
                item.expressListener.onAdClose();
            });
            clickHandler.show();
        });
        adView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * The ad shows while its view is attached; a tap on a click view is the ad's click.
     */
    void bind(View adView, List<View> clickViews) {
        adView.addOnAttachStateChangeListener(new NativeFeedAdImpl2AttachListener(this));
        for (View clickView : clickViews) {
            // A single tap becomes a click with its coordinates; returning false reports the tap
            // as not consumed.
            GestureDetector detector = new GestureDetector(clickView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    click(e);
                    return false;
                }
            });
            clickView.setOnTouchListener(new NativeFeedAdImpl2TouchListener(this, detector));
            clickView.setOnClickListener(new NativeFeedAdImpl2ClickListener(this));
        }
    }

    private void click(MotionEvent e) {
        // Coordinates are cut to whole pixels, so a tap at 123.7, 40.2 reports "123" and "40".
        reportClick(String.valueOf((int) e.getX()), String.valueOf((int) e.getY()), lock);
        // Either listener may be null; whichever is set hears the click before the target opens.
        if (item.interactionListener != null) {
            item.interactionListener.onAdClick();
        }
        if (item.expressListener != null) {
            item.expressListener.onAdClick();
        }
        AppContextUtils.openUrl(context, adInfo.clickUrl);
    }

    /**
     * Runs on every attach, so each attach reports the show and exposure again and calls start on
     * the video again with isVideoStop cleared.
     */
    void handleViewAttached(View view) {
        attached = true;
        startTracking();
        reportShow("", "", lock);
        ExposureReporter.report(context, exposureUrl, exposureParams);
        if (item.interactionListener != null) {
            item.interactionListener.onAdShow();
        }
        if (item.expressListener != null) {
            item.expressListener.onAdShow();
        }
        if (!receiverRegistered) {
            // LocalBroadcastManager keeps the stop broadcast within the app's process.
            LocalBroadcastManager.getInstance(AppContextUtils.getAppContext(context))
                    .registerReceiver(broadcastReceiver, new IntentFilter(ACTION_STOP_VIDEO));
            receiverRegistered = true;
        }
        if (videoController != null) {
            playerInfo.isVideoStop = false;
            videoController.start();
        }
    }

    void stopPlayback() {
        // Marking the video stopped first means a second broadcast finds nothing playing and does
        // not stop it again.
        playerInfo.isVideoStop = true;
        if (videoController != null) {
            videoController.stop();
        }
    }

    void removeExposureCallback() {
        // Ends the exposure tracking that the attach started.
        stopTracking();
    }

    void onReceiverUnregistered() {
        receiverRegistered = false;
    }

    /**
     * True when a video plays that this trigger (the user's click, the stop broadcast) stops.
     */
    boolean preProcessVideo(String trigger) {
        // Example: a video ad after onPlayEnd still has a player view but isVideoStop is true, so
        // this returns false and the broadcast does nothing.
        boolean playing = playerInfo.playerView != null && !playerInfo.isVideoStop;
        Logger.debug(this, "feed video " + trigger + ", playing: " + playing);
        return playing;
    }
}

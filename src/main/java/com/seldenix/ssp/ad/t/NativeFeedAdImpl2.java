package com.seldenix.ssp.ad.t;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.video.VideoController;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public class NativeFeedAdImpl2 extends NativeFeedAdLoader {
    public static final class PlayerInfo {
        public View playerView;
        public boolean isVideoStop;
    }

    final PlayerInfo playerInfo = new PlayerInfo();
    boolean attached;
    Dialog clickHandler;
    VideoController videoController;
    Context context;
    boolean receiverRegistered;
    BroadcastReceiver broadcastReceiver;

    public NativeFeedAdImpl2(WeakReference<Activity> activity, String appId, String slotId, SAAllianceAdParams adParams,
                             SANativeFeedAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(activity, appId, slotId, adParams, adLoadListener, adLoadCallback);
    }

    void handleViewAttached(View view) {
    }

    void stopPlayback() {
    }

    void removeExposureCallback() {
    }

    void onReceiverUnregistered() {
    }

    boolean preProcessVideo(String trigger) {
        return false;
    }
}

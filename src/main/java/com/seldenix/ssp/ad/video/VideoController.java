/*
 * Owns a SurfaceView whose holder callback attaches the current player's display when the surface
 * is created, plus at most one MediaPlayer at a time. start builds the player, streams the URL
 * asynchronously and plays once it is prepared. Completion goes to onPlayEnd, and any error,
 * whether thrown during setup or reported later by the player, goes through stop and then
 * onPlayError. toggleMute keeps its flag outside the player, applies the volume to the current
 * player if there is one, and notifies the listener. stop releases the player and clears it, so
 * isPlaying and toggleMute then see no player.
 */
package com.seldenix.ssp.ad.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays an ad's video from its URL into its own SurfaceView, with a mute toggle.
 */
public final class VideoController {
    public interface VolumeChangeListener {
        void onVolumeChanged(boolean muted);
    }

    public interface PlayListener {
        void onPlayEnd();

        void onPlayError();
    }

    public final SurfaceView view;
    private final String url;
    private final PlayListener playListener;
    private VolumeChangeListener volumeChangeListener;
    private MediaPlayer player;
    private boolean muted;

    public VideoController(Context context, String url, PlayListener playListener) {
        this.url = url;
        this.playListener = playListener;
        this.view = new SurfaceView(context);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display is attached only if a player already exists at the moment the
                // surface appears.
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    /**
     * Prepares and plays the video; a video that can't be played reaches onPlayError.
     */
    public void start() {
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            // MediaPlayer::start fits OnPreparedListener's one-argument shape, so playback begins
            // as soon as asynchronous preparation ends.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> playListener.onPlayEnd());
            player.setOnErrorListener((mp, what, extra) -> {
                // Releasing first means isPlaying already reports false when the listener runs.
                // Returning true tells MediaPlayer the error was handled, so it does not also call
                // the completion listener.
                stop();
                playListener.onPlayError();
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop();
            playListener.onPlayError();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Each toggle reaches the volume listener with the new state.
     */
    public void toggleMute() {
        // Starting from false, two calls give true and then false, and set volume 0 and then 1 on
        // both channels.
        muted = !muted;
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
        if (volumeChangeListener != null) {
            volumeChangeListener.onVolumeChanged(muted);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            // Clearing the field makes a repeated stop a no-op and makes isPlaying return false.
            player = null;
        }
    }
}

/*
 * Plays one audio file at a time through a single shared MediaPlayer and passes its callbacks to
 * one listener. getInstance creates the shared object once and swaps in the caller's listener.
 * play releases any earlier track, prepares the new one synchronously and starts it through
 * startPlay. startPlay posts a self-repeating main-thread task that reports the position, and
 * pausePlay and stopPlay cancel it. The control methods do nothing when no track is open.
 */
package com.beldarex.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.beldarex.tool.EdLog;

/**
 * The one music preview player of the material dialogs, over {@link MediaPlayer}. While it plays
 * it reports its position to the listener every 100 ms, on the main thread.
 */
public class MPMediaPlayer {
    private static final String TAG = "MPMediaPlayer";
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Created on the first getInstance call and never cleared here.
     */
    private static MPMediaPlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * Each getInstance call replaces this listener, so events go only to the latest caller.
     */
    private OnMPMediaPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself only while the player is playing, so after completion or an outside pause
     * the chain ends on its next tick. Example: at 3000 ms of a 12000 ms track it reports 0.25,
     * and a length of 0 reports 0 so nothing is divided by zero.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    int duration = mediaPlayer.getDuration();
                    float progress = duration > 0 ? mediaPlayer.getCurrentPosition() / (float) duration : 0f;
                    listener.onProgress(mediaPlayer, progress);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private MPMediaPlayer() {
    }

    /**
     * @return the player, now reporting to {@code listener}
     */
    public static synchronized MPMediaPlayer getInstance(OnMPMediaPlayerListener listener) {
        if (instance == null) {
            instance = new MPMediaPlayer();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * Stops what plays, then opens {@code path} and starts it; the duration is known when this
     * returns.
     */
    public void play(String path, boolean loop) {
        // Releasing first keeps at most one native player and one tick chain alive.
        stopPlay();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onComplete(mp);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (listener != null) {
                        listener.onBufferingUpdate(mp, percent);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    EdLog.e(TAG, "onError what=" + what + " extra=" + extra);
                    if (listener != null) {
                        listener.onError(mp);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener for it.
                    return true;
                }
            });
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(loop);
            // prepare blocks until the file is ready, which is why the length is known once play
            // returns.
            mediaPlayer.prepare();
            startPlay();
        } catch (Exception e) {
            e.printStackTrace();
            // When setDataSource or prepare throws, the new player is reported as the failing one;
            // if the constructor itself threw, the field is still null from stopPlay and nothing
            // is reported.
            if (listener != null && mediaPlayer != null) {
                listener.onError(mediaPlayer);
            }
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * @return the length of the open track in ms, 0 when none is open
     */
    public int getDuration() {
        try {
            // MediaPlayer reports -1 when the length is unknown, and that becomes 0 here.
            return mediaPlayer == null ? 0 : Math.max(0, mediaPlayer.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void seekTo(int msec) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(msec);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startPlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // Removing before posting keeps a single tick chain, so a second start does not
                // double the report rate.
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pausePlay() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the ticks stop even when pause throws.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Stops and releases the open track.
     */
    public void stopPlay() {
        // Cancelled before release, so no tick reads a released player.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // It was never started.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Events of the player.
     */
    public interface OnMPMediaPlayerListener {
        void onComplete(MediaPlayer mp);

        /** @param progress the position as a share of the length, 0 to 1 */
        void onProgress(MediaPlayer mp, float progress);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onError(MediaPlayer mp);
    }
}

package com.beldarex.music;

import android.media.MediaPlayer;

import com.beldarex.gsonentity.MusicInfoBean;

/**
 * Playback events of {@link PlayService} for the track it plays.
 */
public interface OnPlayerEventListener {
    /** A track started playing. */
    void onPlayerPublish(MusicInfoBean musicInfoBean);

    void onPlayerResume(MusicInfoBean musicInfoBean);

    void onPlayerPause(MusicInfoBean musicInfoBean);

    void onPlayerStop(MusicInfoBean musicInfoBean);

    void onPlayerComplete(MusicInfoBean musicInfoBean);

    void onBufferingUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean);
}

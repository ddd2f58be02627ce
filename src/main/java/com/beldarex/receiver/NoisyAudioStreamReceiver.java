/*
 * Handles a broadcast by telling PlayService to stop music, whatever the intent carries.
 */
package com.beldarex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldarex.music.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 停止音乐播放
            PlayService.startCommand(context, "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP");
        }

    }

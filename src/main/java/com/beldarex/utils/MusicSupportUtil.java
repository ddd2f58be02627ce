package com.beldarex.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which files the music screens accept as background music.
 */
public class MusicSupportUtil {
    /** File extensions of the audio the editor plays, and of videos whose sound it can use. */
    private static final Set<String> SUPPORTED_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "aac", "m4a", "wav", "amr", "ogg", "flac", "3gp", "mp4"));

    /**
     * @return true when the file's extension is one the editor plays
     */
    public static boolean isSupportMusicFormatForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String ext = FileUtil.getExtensionName(path).toLowerCase(Locale.ENGLISH);
        return SUPPORTED_EXTENSIONS.contains(ext);
    }

    /**
     * Opens the file and checks that it really holds an audio track.
     */
    public static boolean isSupportMusicFormatVideoReal(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            extractor.release();
        }
    }
}

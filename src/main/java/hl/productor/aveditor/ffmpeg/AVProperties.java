package hl.productor.aveditor.ffmpeg;

/**
 * Audio fade lengths the mixer and muxer use, in milliseconds.
 */
public class AVProperties {
    /** Default fade in/out of every audio clip, against clicks at the joins. */
    public static final long kDefaultFadeDurationMs = 100;
    /** Fade in/out of the background music when music fading is on (the editor uses 2000 ms too). */
    public static final long kMusicFadeDurationMs = 2000;
}

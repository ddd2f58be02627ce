package hl.productor.mobilefx;

/**
 * Engine-wide playback settings.
 */
public class GlobalAVConfig {
    /** How far before the end (ms) a seek to or past the end is placed: one frame at 25 fps. */
    private static final int MIN_SEEK_DELTA_MS = 40;

    public static int getMinSeekDelta() {
        return MIN_SEEK_DELTA_MS;
    }
}

package hl.productor.ijk.media.player;

/**
 * What the native player found in the opened media: rotation and the video stream.
 */
public class IjkMediaMeta {
    /** Rotation of the video in degrees (0, 90, 180, 270). */
    public int rotate;
    public IjkStreamMeta mVideoStream;

    /** One stream of the media. */
    public static class IjkStreamMeta {
        public String mCodecName;
        public int mFpsNum;
        public int mFpsDen;

        /** Frames per second; 0 when unknown. */
        public float getFpsFloat() {
            if (mFpsNum <= 0 || mFpsDen <= 0) {
                return 0f;
            }
            return (float) mFpsNum / mFpsDen;
        }
    }
}

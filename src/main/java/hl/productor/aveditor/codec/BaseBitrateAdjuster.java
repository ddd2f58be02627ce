/*
 * Stores the targets given to setTargets and hands them back unchanged as the adjusted bitrate and
 * the codec frame rate, ignoring every reported frame; DynamicBitrateAdjuster overrides these to
 * adapt.
 */
package hl.productor.aveditor.codec;

/**
 * Keeps the encoder's target bitrate and frame rate; this base adjusts nothing.
 */
class BaseBitrateAdjuster {
    protected int targetBitrateBps;
    protected int targetFps;

    public void setTargets(int targetBitrateBps, int targetFps) {
        this.targetBitrateBps = targetBitrateBps;
        this.targetFps = targetFps;
    }

    public void reportEncodedFrame(int size) {
    }

    public int getTargetBitrateBps() {
        return targetBitrateBps;
    }

    public int getAdjustedBitrateBps() {
        return targetBitrateBps;
    }

    public int getCodecConfigFramerate() {
        return targetFps;
    }
}

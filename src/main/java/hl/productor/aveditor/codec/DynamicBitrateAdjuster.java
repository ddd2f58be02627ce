package hl.productor.aveditor.codec;

/**
 * Moves the encoder bitrate against the measured output: when the encoded bytes run ahead of the
 * target over about a second, the codec bitrate is lowered, and raised again when they fall
 * behind (within 1/4..4 times the target, in steps of a quarter of the deviation).
 */
class DynamicBitrateAdjuster extends BaseBitrateAdjuster {
    private static final double BITRATE_ADJUSTMENT_SEC = 3.0;
    private static final double BITRATE_ADJUSTMENT_MAX_SCALE = 4.0;
    private static final int BITRATE_ADJUSTMENT_STEPS = 20;
    private static final double BITS_PER_BYTE = 8.0;

    private final boolean fixedFramerate;
    private double deviationBytes;
    private double timeSinceLastAdjustmentMs;
    private int bitrateAdjustmentScaleExp;

    DynamicBitrateAdjuster(boolean fixedFramerate) {
        this.fixedFramerate = fixedFramerate;
    }

    @Override
    public void setTargets(int targetBitrateBps, int targetFps) {
        if (this.targetBitrateBps > 0 && targetBitrateBps < this.targetBitrateBps) {
            // scale the deviation down with the new, lower target
            deviationBytes = deviationBytes * targetBitrateBps / this.targetBitrateBps;
        }
        super.setTargets(targetBitrateBps, targetFps);
    }

    @Override
    public void reportEncodedFrame(int size) {
        if (targetFps <= 0) {
            return;
        }
        double expectedBytesPerFrame = targetBitrateBps / BITS_PER_BYTE / targetFps;
        deviationBytes += size - expectedBytesPerFrame;
        timeSinceLastAdjustmentMs += 1000.0 / targetFps;

        double deviationThresholdBytes = targetBitrateBps / BITS_PER_BYTE;
        double deviationCap = BITRATE_ADJUSTMENT_SEC * deviationThresholdBytes;
        deviationBytes = Math.min(Math.max(deviationBytes, -deviationCap), deviationCap);

        if (timeSinceLastAdjustmentMs <= 1000 * BITRATE_ADJUSTMENT_SEC) {
            return;
        }
        if (deviationBytes > deviationThresholdBytes) {
            int steps = (int) (deviationBytes / deviationThresholdBytes + 0.5);
            bitrateAdjustmentScaleExp = Math.max(bitrateAdjustmentScaleExp - steps, -BITRATE_ADJUSTMENT_STEPS);
            deviationBytes = deviationThresholdBytes;
        } else if (deviationBytes < -deviationThresholdBytes) {
            int steps = (int) (-deviationBytes / deviationThresholdBytes + 0.5);
            bitrateAdjustmentScaleExp = Math.min(bitrateAdjustmentScaleExp + steps, BITRATE_ADJUSTMENT_STEPS);
            deviationBytes = -deviationThresholdBytes;
        }
        timeSinceLastAdjustmentMs = 0;
    }

    @Override
    public int getAdjustedBitrateBps() {
        double scale = Math.pow(BITRATE_ADJUSTMENT_MAX_SCALE, (double) bitrateAdjustmentScaleExp / BITRATE_ADJUSTMENT_STEPS);
        return (int) (targetBitrateBps * scale);
    }

    @Override
    public int getCodecConfigFramerate() {
        // a fixed frame rate is given to the codec as set; otherwise the codec runs at 30 fps
        return fixedFramerate ? targetFps : 30;
    }
}

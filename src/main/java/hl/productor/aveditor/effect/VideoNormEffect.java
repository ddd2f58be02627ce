/*
 * Configures a normalising video transform: a layout mode, and a background that can be blur,
 * solid colour, picture or blurred picture, all stored as keyed values, plus a cached blend
 * masker. A static helper computes a layout scale natively without needing an effect instance.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec4;

public class VideoNormEffect extends VideoTransformEffect{
    public static final int kModeAutoLayout = 0;
    public static final int kModeCutClip = 1;
    public static final int kModeCustom = 2;

    /**
     * Values accepted by setBackGroundMode, which stores them under "bgmode".
     */
    public static final int kBackGroundModeBlur = 0;
    public static final int kBackGroundModeSolidColor = 1;
    public static final int kBackGroundModePict = 2;
    public static final int kBackGroundModePictBlur = 3;

    public VideoNormEffect(long ndk) {super(ndk); }

    public void setBackGroundMode(int mode)   { setIntVal("bgmode", mode); }
    public void setBackGroundColor(Vec4 bgColor)   { setColorVal("bgcolor", bgColor); }
    public void setBackGroundImage(String bgImage) { setStringVal("bgpic", bgImage); }
    public void setBackGroundBlurLevel(int blurLevel) { setIntVal("bgblurlevel", blurLevel); }

    /**
     * The keyed integer getter's result is narrowed to int.
     */
    public int getBackGroundMode() { return (int)getIntVal("bgmode"); }
    public String getBackGroundImage() { return getStringVal("bgpic"); }
    public int getBackGroundBlurLevel() { return (int)getIntVal("bgblurlevel"); }
    public Vec4 getBackGroundColor() { return getColorVal("bgcolor"); }

    private AmBlendMasker blendMasker = null;

    /**
     * Built from this effect and cached after the first call, following the same pattern as in
     * VideoClipSticker.
     */
    public AmBlendMasker getBlendMasker() {
        if (blendMasker == null) {
            blendMasker = new AmBlendMasker(this);
        }

        return blendMasker;
    }

    /**
     * Static, so there is no instance handle; it passes 0 in its place and hands every other
     * argument to native unchanged.
     */
    public static float calNoncustomLayoutScale(float destAspect, float rawAspect, int autoLayoutMode, float rotate) {
        return nCalNoncustomLayoutScale(0, destAspect, rawAspect, autoLayoutMode, rotate);
    }

    private static native float nCalNoncustomLayoutScale(long ndk, float destAspect, float rawAspect, int autoLayoutMode, float rotate);
}

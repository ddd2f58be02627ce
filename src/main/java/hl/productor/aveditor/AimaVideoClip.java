/*
 * Video clip wrapper that adds video-specific queries and lazily bound effects on top of AimaClip.
 * Raw size and rotation are read natively and combined in getVideoAspect. Three fixed named
 * effects and a video effect manager are each fetched once and then cached per wrapper.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.VideoAdjustEffect;
import hl.productor.aveditor.effect.VideoEnhanceEffect;
import hl.productor.aveditor.effect.VideoNormEffect;

public class AimaVideoClip extends AimaClip {
    /**
     * Values getVideoType can return for the three clip kinds.
     */
    public final static int kVideoClipTypeAV = 0;
    public final static int kVideoClipTypeImage = 1;
    public final static int kVideoClipTypeCamera = 2;

    public AimaVideoClip(long ndk) {
        super(ndk);
    }

    public int getVideoType()
    {
        return nGetVideoType(getNdk());
    }

    private native int nGetVideoType(long ndk);

    public boolean isSoftDecode()
    {
        return nIsSoftDecode(getNdk());
    }
    public void setSoftDecode(boolean bSoft)
    {
        nSetSoftDecode(getNdk(), bSoft);
    }
    private native boolean nIsSoftDecode(long ndk);
    private native void nSetSoftDecode(long ndk, boolean bSoft);

    public int getRawWidth()
    {
        return nGetRawWidth(getNdk());
    }

    public int getRawHeight()
    {
        return nGetRawHeight(getNdk());
    }

    public int getRawRotation()
    {
        return nGetRawRotation(getNdk());
    }

    private native int nGetRawWidth(long ndk);
    private native int nGetRawHeight(long ndk);
    private native int nGetRawRotation(long ndk);

    /**
     * Falls back to 1 when either raw side is zero or negative. For example, 1920x1080 at rotation
     * 90 gives 1080/1920 = 0.5625, while at 0 or 180 it gives about 1.778. A rotation of -90 also
     * swaps the sides, since -90 % 180 is nonzero.
     */
    public float getVideoAspect()
    {
        int width = getRawWidth();
        int height = getRawHeight();
        int rotation = getRawRotation();
        if (width <= 0 || height <= 0)
            return 1;
        //W*H可能和display的横纵比例是反的，按需反转顺序
        if (rotation % 180 != 0)
            return height / (float)width;
        return width / (float)height;
    }

    private VideoNormEffect videoNormEffect = null;
    /**
     * The first call binds the native effect by name and caches the wrapper; the other two effect
     * getters do the same with their own names.
     */
    public VideoNormEffect getNormEffect() {
        if (videoNormEffect == null) {
            videoNormEffect = new VideoNormEffect(nGetBindEffect(getNdk(), "vnorm"));
        }
        return videoNormEffect;
    }

    private VideoAdjustEffect videoAdjustEffect = null;
    public VideoAdjustEffect getAdjustEffect() {
        if (videoAdjustEffect == null) {
            videoAdjustEffect = new VideoAdjustEffect(nGetBindEffect(getNdk(), "vadjust"));
        }
        return videoAdjustEffect;
    }

    private VideoEnhanceEffect videoEnhanceEffect = null;
    public VideoEnhanceEffect getEnhanceEffect() {
        if (videoEnhanceEffect == null) {
            videoEnhanceEffect = new VideoEnhanceEffect(nGetBindEffect(getNdk(), "venhance"));
        }
        return videoEnhanceEffect;
    }

    private AmVideoEffectMgr videoEffectMgr = null;
    public AmVideoEffectMgr getVideoEffectMgr() {
        if (videoEffectMgr == null) {
            // Passing false for isAudioMgr selects the video manager, unlike the audio one that
            // AimaClip offers.
            videoEffectMgr = new AmVideoEffectMgr(nGetEffectMgr(getNdk(), false, false));
        }
        return videoEffectMgr;
    }

    public void setOutApsect(float aspect) {
        nSetOutAspect(getNdk(), aspect);
    }

    private native long nGetBindEffect(long ndk, String name);
    private native void nSetOutAspect(long ndk, float aspect);
}

/*
 * Wraps a native video sticker clip, reached through the long handle given to the constructor.
 * File, trim, volume, loop and animation settings go straight to private native methods, and the
 * getters read the same state back through that handle. The adjust, enhance, audio and blend-mask
 * helpers are created on first request and cached in fields, so every later call returns the same
 * wrapper object.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmAudioEffectMgr;

public class VideoClipSticker extends VideoTransformEffect {
    public VideoClipSticker(long ndk) {super(ndk); }

    public String getFilePath() { return nGetFilePath(getNdk()); }
    public long getTrimIn() { return nGetTrimIn(getNdk()); }
    public long getTrimOut() { return nGetTrimOut(getNdk()); }
    public double getVolume() { return nGetVolume(getNdk()); }

    public void setFilePath(String filePath) { nSetFilePath(getNdk(), filePath); }
    public void setResId(int resId) { nSetResId(getNdk(), resId); }
    public void setVolume(double volume) { nSetVolume(getNdk(), volume); }
    public void setLoop(boolean loop) { nSetLoop(getNdk(), loop); }
    public void setTrimIn(long pos) { nSetTrimIn(getNdk(), pos); }
    public void setTrimOut(long pos) { nSetTrimOut(getNdk(), pos); }
    /**
     * Passes both trim ends together in one native call rather than through separate setTrimIn and
     * setTrimOut calls.
     */
    public void setTrimRange(long begin, long end) { nSetTrimRange(getNdk(), begin, end); }
    /**
     * Stored as a keyed float under "vchratio" through the inherited setter, not through a native
     * method of this class; the getter below reads the same key and narrows the result to float.
     */
    public void setVideoCanvasHeightRatio(float ratio) { setFloatVal("vchratio", ratio);}
    public float getVideoCanvasHeightRatio(){ return (float)getFloatVal("vchratio");}

    public float getVideoAspect() { return nGetAspect(getNdk()); }
    public int getRawWidth() { return nGetRawWidth(getNdk()); }
    public int getRawHeight() { return nGetRawHeight(getNdk()); }
    public int getRawRotation() {
        return nGetRawRotation(getNdk());
    }

    private AmAudioEffectMgr audioEffectMgr = null;

    private VideoAdjustEffect videoAdjustEffect = null;
    /**
     * On the first call, asks the native side for the effect bound under "vadjust" and wraps its
     * handle. The wrapper is kept, so all callers share one object.
     */
    public VideoAdjustEffect getAdjustEffect() {
        if (videoAdjustEffect == null) {
            videoAdjustEffect = new VideoAdjustEffect(nGetBindEffect(getNdk(), "vadjust"));
        }

        return videoAdjustEffect;
    }
     private VideoEnhanceEffect videoEnhanceEffect = null;
    /**
     * Same lazy pattern as getAdjustEffect, using the key "venhance".
     */
    public  VideoEnhanceEffect  getEnhanceEffect(){
        if(videoEnhanceEffect == null){
            videoEnhanceEffect = new VideoEnhanceEffect(nGetBindEffect(getNdk(),"venhance"));
        }
        return videoEnhanceEffect;
    }
    /**
     * Wraps the handle from nGetAudioEffectMgr once; the field is declared above with the other
     * cached helpers.
     */
    public AmAudioEffectMgr getAudioEffectMgr() {
       if (audioEffectMgr == null) {
           audioEffectMgr = new AmAudioEffectMgr(nGetAudioEffectMgr(getNdk()));
       }
       return audioEffectMgr;
    }

    private AmBlendMasker blendMasker = null;

    /**
     * Built from this sticker itself rather than from a native handle, and cached after the first
     * call.
     */
    public AmBlendMasker getBlendMasker() {
        if (blendMasker == null) {
            blendMasker = new AmBlendMasker(this);
        }

        return blendMasker;
    }
    /**
     * Forwards all four animation parameters unchanged in one native call.
     */
    public void setAnimateInfo(int animiteType, int resId, long animTime, float animVideoLengthRatio)
    {
        nSetAnimateInfo(getNdk(), animiteType, resId, animTime, animVideoLengthRatio);
    }
    private native String nGetFilePath(long ndk);
    private native float nGetAspect(long ndk);
    private native int nGetRawWidth(long ndk);
    private native int nGetRawHeight(long ndk);
    private native int nGetRawRotation(long ndk);
    private native double nGetVolume(long ndk);
    private native long nGetTrimIn(long ndk);
    private native long nGetTrimOut(long ndk);
    private native void nSetFilePath(long ndk, String filePath);
    private native void nSetResId(long ndk, int resId);
    private native void nSetVolume(long ndk, double volume);
    private native void nSetLoop(long ndk, boolean loop);
    private native void nSetTrimIn(long ndk, long pos);
    private native void nSetTrimOut(long ndk, long pos);
    private native void nSetTrimRange(long ndk, long begin, long end);
    private native long nGetBindEffect(long ndk, String type);
    protected native long nGetAudioEffectMgr(long ndk);
    private native void nSetAnimateInfo(long ndk, int animiteType, int resId, long animTime, float animVideoLengthRatio);
}

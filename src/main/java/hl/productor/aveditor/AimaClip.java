/*
 * Java handle to a native timeline clip: each getter and setter passes the stored handle to a
 * matching native method and returns its result unchanged. There is no validation or caching on
 * the Java side, except for the lazily built audio effect manager. Edits to trim, track range,
 * speed, volume and loop change native state, so a value read back is whatever the native layer
 * kept. finalize releases the native clip when the wrapper is collected.
 */
package hl.productor.aveditor;

public class AimaClip extends AmObject {
    public AimaClip(long ndk) {
        super(ndk);
    }

    @Override
    protected void finalize() throws Throwable {
        // The handle is released first and then zeroed, so the native release sees the real value
        // and any later getNdk returns 0.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public String getFilePath() {
        return nGetFilePath(getNdk());
    }

    public int getIndex() {
        return nGetIndex(getNdk());
    }

    public long getTrimIn() {
        return nGetTrimIn(getNdk());
    }

    public long getTrimOut() {
        return nGetTrimOut(getNdk());
    }

    public long getTrackIn() {
        return nGetTrackIn(getNdk());
    }

    public long getTrackOut() {
        return nGetTrackOut(getNdk());
    }

    //不计算转场时间,所以有时候结果和预期的不一样
    public long getTrackClipInExcludeTransition() {
        return nGetTrackClipIn(getNdk());
    }

    public long getTrackClipOutExcludeTransition() {
        return nGetTrackClipOut(getNdk());
    }

    public double getSpeed() {
        return nGetSpeed(getNdk());
    }

    public String getVariantSpeed() {
        return nGetVariantSpeed(getNdk());
    }

    public long getFadeDur() {
        return nGetFadeDur(getNdk());
    }

    public boolean isLoop() {
        return nIsLoop(getNdk());
    }

    public double getVolume() {
        return nGetVolume(getNdk());
    }

    public long getSourceDur() {
        return nGetSourceDur(getNdk());
    }

    public void setFilePath(String path) {
        nSetFilePath(getNdk(), path);
    }

    public void setTrimIn(long trimInUs) {
        nSetTrimIn(getNdk(), trimInUs);
    }

    public void setTrimOut(long trimOutUs) {
        nSetTrimOut(getNdk(), trimOutUs);
    }

    /**
     * Both trim points go to the native side in a single call, instead of one call for each end.
     */
    public void setTrimRange(long trimInUs, long trimOutUs) {
        nSetTrimRange(getNdk(), trimInUs, trimOutUs);
    }

    public void setTrackIn(long trackInUs) {
        nSetTrackIn(getNdk(), trackInUs);
    }

    public void setTrackOut(long trackOutUs) {
        nSetTrackOut(getNdk(), trackOutUs);
    }

    public void setTrackDuration(long durUs) {
        nSetTrackDur(getNdk(), durUs);
    }

    public void setTrackRange(long trackInUs, long trackOutUs) {
        nSetTrackRange(getNdk(), trackInUs, trackOutUs);
    }

    public void setMinDuration(long durUs) {
        nSetMinDur(getNdk(), durUs);
    }

    public void setSpeed(double speed) {
        nSetSpeed(getNdk(), speed);
    }

    public void setVolume(double volume) {
        nSetVolume(getNdk(), volume);
    }

    /**
     * Takes a string, the same form that getVariantSpeed returns, rather than the numeric value
     * used by setSpeed.
     */
    public void setVaraintSpeed(String path) {
        nSetVaraintSpeed(getNdk(), path);
    }

    public void setLoop(boolean bLoop) {
        nSetLoop(getNdk(), bLoop);
    }

    /**
     * Built on the first request and then reused, so the native manager is fetched at most once
     * per wrapper. The flags ask for the audio, non-legacy manager.
     */
    private AmAudioEffectMgr audioEffectMgr = null;

    public AmAudioEffectMgr getAudioEffectMgr() {
        if (audioEffectMgr == null) {
            audioEffectMgr = new AmAudioEffectMgr(nGetEffectMgr(getNdk(), true, false));
        }
        return audioEffectMgr;
    }

    /**
     * Detaches the clip from its track natively; this wrapper keeps its handle and is not
     * finalized by this call.
     */
    public void removeFromParent() {
        nRemoveFromParent(getNdk());
    }

    private native void nFinalize(long ndk);

    private native String nGetFilePath(long ndk);

    private native int nGetIndex(long ndk);

    private native long nGetTrimIn(long ndk);

    private native long nGetTrimOut(long ndk);

    private native long nGetTrackIn(long ndk);

    private native long nGetTrackOut(long ndk);

    private native long nGetTrackClipIn(long ndk);

    private native long nGetTrackClipOut(long ndk);

    private native double nGetSpeed(long ndk);

    private native String nGetVariantSpeed(long ndk);

    private native long nGetFadeDur(long ndk);

    private native boolean nIsLoop(long ndk);

    private native double nGetVolume(long ndk);

    private native long nGetSourceDur(long ndk);

    private native void nSetFilePath(long ndk, String path);

    private native void nSetTrimIn(long ndk, long trimInUs);

    private native void nSetTrimOut(long ndk, long trimOutUs);

    private native void nSetTrimRange(long ndk, long trimInUs, long trimOutUs);

    private native void nSetTrackIn(long ndk, long trackInUs);

    private native void nSetTrackOut(long ndk, long trackOutUs);

    private native void nSetTrackDur(long ndk, long durUs);

    private native void nSetTrackRange(long ndk, long trackInUs, long trackOutUs);

    private native void nSetMinDur(long ndk, long durUs);

    private native void nSetSpeed(long ndk, double speed);

    private native void nSetVolume(long ndk, double volume);

    private native void nSetVaraintSpeed(long ndk, String path);

    private native void nSetLoop(long ndk, boolean loop);

    /**
     * Protected so AimaVideoClip can request the video manager by passing false for isAudioMgr.
     */
    native protected long nGetEffectMgr(long ndk, boolean isAudioMgr, boolean legacy);

    private native void nRemoveFromParent(long ndk);
}

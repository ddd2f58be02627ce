/*
 * Base wrapper for a native track: each method forwards the stored handle to a native call. Clip
 * counts, indices and timeline points therefore come from native state at the moment of the call.
 * Clip edits by index (split, remove, move) report success as a boolean, and finalize releases the
 * native track when the wrapper is collected.
 */
package hl.productor.aveditor;

public class AimaTrack extends AmObject {
    public AimaTrack(long ndk) {
        super(ndk);
    }

    @Override
    protected void finalize() throws Throwable {
        // The release uses the live handle before it is zeroed, so any later call on this wrapper
        // passes 0.
        nFinalize(this.getNdk());
        setNdk(0);
        super.finalize();
    }

    public int getIndex() {
        return nGetIndex(this.getNdk());
    }

    public long getTimelineIn() {
        return nGetTimelineIn(this.getNdk());
    }

    public long getTimelineOut() {
        return nGetTimelineOut(this.getNdk());
    }

    public double getVolume() {
        return nGetVolume(this.getNdk());
    }

    public int getFadeDur() {
        return nGetFadeDur(this.getNdk());
    }

    public void setTimelineIn(long timeUs) {
        nSetTimelineIn(this.getNdk(), timeUs);
    }

    public void setTimelineOut(long timeUs) {
        nSetTimelineOut(this.getNdk(), timeUs);
    }

    public int getClipCount() {
        return nGetClipCount(this.getNdk());
    }

    /**
     * Returns the native result directly; a failed split shows up only as false, since nothing is
     * thrown.
     */
    public boolean splitClip(int index, long time) {
        return nSplitClip(this.getNdk(), index, time);
    }

    public boolean removeClip(int index) {
        return nRemoveClip(this.getNdk(), index);
    }

    public boolean removeAllClips(){
        return nRemoveAllClips(this.getNdk());
    }

    public boolean moveClip(int srcIdx, int dstIdx){
        return nMoveClip(this.getNdk(),srcIdx,dstIdx);
    }

    public void setVolume(double volume){
        nSetVolume(this.getNdk(),volume);
    }

    public void setFadeDur(long dur){
        nSetFadeDur(this.getNdk(), dur);
    }

    /**
     * Cached after the first call, like AimaClip's manager. The flags request the audio,
     * non-legacy manager; the parameter names differ here, but the values match.
     */
    private AmAudioEffectMgr audioEffectMgr=null;
    public AmAudioEffectMgr getAudioEffectMgr(){
        if(audioEffectMgr==null){
            audioEffectMgr=new AmAudioEffectMgr(nGetEffectMgr(getNdk(), true, false));
        }
        return audioEffectMgr;
    }

    private native long nGetTimelineIn(long ndk);

    private native void nSetTimelineIn(long ndk, long timeUs);

    private native long nGetTimelineOut(long ndk);

    private native void nSetTimelineOut(long ndk, long timeUs);

    private native int nGetIndex(long ndk);

    private native double nGetVolume(long ndk);

    private native int nGetFadeDur(long ndk);

    private native int nGetClipCount(long ndk);

    private native boolean nSplitClip(long ndk, int index, long time);

    private native boolean nRemoveClip(long ndk, int index);

    private native boolean nRemoveAllClips(long ndk);

    private native boolean nMoveClip(long ndk, int srcIdx, int dstIdx);

    private native void nSetVolume(long ndk, double volume);

    private native void nSetFadeDur(long ndk, long dur);

    private native void nFinalize(long ndk);

    /**
     * Protected so AimaVideoTrack can fetch the video manager by passing false as the second
     * argument.
     */
    native protected long nGetEffectMgr(long ndk, boolean audio, boolean option);

}

/*
 * Wraps a native timeline handle held by the AmObject base and forwards track and effect
 * operations to native calls that take that handle. Track getters and inserters turn the returned
 * native pointer into a new Java wrapper on every call, or null when native returns 0, so two
 * calls for the same index give distinct objects. The three effect managers are created on first
 * request and then cached in fields. Finalization frees the native timeline and zeroes the stored
 * handle.
 */
package hl.productor.aveditor;

public class Timeline extends AmObject {

    /**
     * Caches for the effect managers; each stays null until its getter first runs and is then
     * reused.
     */
    private AmVideoEffectMgr videoEffectMgr = null;
    private AmVideoStickerMgr videoStickerMgr = null;
    private AmAudioEffectMgr audioEffectMgr = null;

    public Timeline(long ndk) {
        super(ndk);
    }

    protected void finalize() throws Throwable {
        // nFinalize runs before setNdk(0) so it still receives the live handle; clearing the
        // handle afterwards leaves 0 for anything that reads it later.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    /**
     * 获取时间轴时长
     * @return 时长
     */
    public long getDuration(){
        return nGetDuration(getNdk());
    }

    /*********************video track*********************/

    /**
     * 新建Video track,插入到末尾
     * @return  对应的Video track对象
     */
    public AimaVideoTrack appendVideoTrack() {
        long trackndk = nAppendVtrack(getNdk());
        // A 0 handle from native means no track was produced; it maps to null, so callers must
        // check before use.
        return trackndk != 0 ? new AimaVideoTrack(trackndk) : null;
    }

    public AimaAudioTrack appendAudioTrack() {
        long trackndk = nAppendAtrack(getNdk());
        return trackndk != 0 ? new AimaAudioTrack(trackndk) : null;
    }

    public AimaVideoTrack insertVideoTrack(int idx) {
        long trackndk = nInsertVtrack(getNdk(), idx);
        return trackndk != 0 ? new AimaVideoTrack(trackndk) : null;
    }

    public AimaAudioTrack insertAudioTrack(int idx){
        long trackndk = nInsertAtrack(getNdk(), idx);
        return trackndk != 0 ? new AimaAudioTrack(trackndk) : null;
    }

    /**
     * Removal and move return the native boolean unchanged; the Java side caches no track wrappers
     * that would need updating.
     */
    public boolean removeVideoTrack(int idx) {
        return nRemoveVtrack(getNdk(), idx);
    }

    public boolean removeAudioTrack(int idx) {
        return nRemoveAtrack(getNdk(), idx);
    }

    public boolean moveVideoTrack(int fromIdx, int toIdx) {
        return nMoveVtrack(getNdk(), fromIdx, toIdx);
    }

    public int getVideoTrackCount() {
        return nVtrackCount(getNdk());
    }

    public int getAudioTrackCount() {
        return nAtrackCount(getNdk());
    }

    public AimaVideoTrack getVideoTrackByIndex(int idx) {
        long trackndk = nGetVtrackByIndex(getNdk(), idx);
        return trackndk != 0 ? new AimaVideoTrack(trackndk) : null;
    }

    public AimaAudioTrack getAudioTrackByIndex(int idx) {
        long trackndk = nGetAtrackByIndex(getNdk(), idx);
        return trackndk != 0 ? new AimaAudioTrack(trackndk) : null;
    }
    
    /*********************video track*********************/
    
    public void changeVideoSize(int width, int height) {
        nChangeVideoSize(getNdk(), width, height);
    }

    public void clear(boolean clearAudioClip, boolean clearVideoClip) {
        nClear(getNdk(), clearAudioClip, clearVideoClip);
    }

    public AmVideoEffectMgr getVideoEffectMgr() {
        if (videoEffectMgr==null){
            // The native manager is requested only on the first call, and later calls return this
            // same object. Unlike the track getters, the handle is wrapped without a check for 0.
            videoEffectMgr = new AmVideoEffectMgr(nGetEffectMgr(getNdk(),false,false));
        }
        return videoEffectMgr;
    }

    public AmVideoStickerMgr getVideoStickerMgr() {
        if (videoStickerMgr==null){
            // This uses the same native getter as the effect manager; only the sticker flag
            // differs, which gives a separate cached manager.
            videoStickerMgr = new AmVideoStickerMgr(nGetEffectMgr(getNdk(),false,true));
        }
        return videoStickerMgr;
    }

    public AmAudioEffectMgr getAudioEffectMgr() {
        if (audioEffectMgr==null){
            // The audio flag is set and the sticker flag cleared, following the selector rules on
            // nGetEffectMgr.
            audioEffectMgr = new AmAudioEffectMgr(nGetEffectMgr(getNdk(),true,false));
        }
        return audioEffectMgr;
    }

    /*************************************************************************/
    private native long nGetDuration(long ndk);

    private native long nAppendVtrack(long ndk);
    private native long nAppendAtrack(long ndk);
    private native long nInsertVtrack(long ndk, int trackIdx);
    private native long nInsertAtrack(long ndk, int trackIdx);
    private native boolean nRemoveVtrack(long ndk, int trackIdx);
    private native boolean nRemoveAtrack(long ndk, int trackIdx);
    private native boolean nMoveVtrack(long ndk, int fromIdx, int toIdx);
    private native int nVtrackCount(long ndk);
    private native int nAtrackCount(long ndk);
    private native long nGetVtrackByIndex(long ndk, int idx);
    private native long nGetAtrackByIndex(long ndk, int idx);

    private native void nChangeVideoSize(long ndk, int width, int height);
    private native void nClear(long ndk, boolean clearAudio, boolean clearVideo);

    private native void nFinalize(long ndk);

    /**
     * @param aOrV 1:audio 0:video
     * @param effectOrSticker 1:sticker 0:effect
     * 			(如果你要获取video effect 则aOrV设置为0 ，effectOrSticker设置为0)
     * 			(如果你要获取audio effect 则aOrV设置为1 ，effectOrSticker设置为0)
     * 			(如果你要获取video sticker 则aOrV设置为0 ，effectOrSticker设置为1)
     */
    private native long nGetEffectMgr(long ndk, boolean aOrV, boolean effectOrSticker);
}

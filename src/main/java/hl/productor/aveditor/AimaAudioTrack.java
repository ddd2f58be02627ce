/*
 * Audio track whose add and lookup methods each call a native function with the track handle. A
 * nonzero returned clip handle is wrapped in a new AimaAudioClip, and a handle of 0 gives null.
 * Because a fresh wrapper is built on every call, two lookups of the same clip give distinct Java
 * objects.
 */
package hl.productor.aveditor;

public class AimaAudioTrack extends AimaTrack {
    public AimaAudioTrack(long ndk) {
        super(ndk);
    }

    public AimaAudioClip appendClip(String audioFilepath) {
        long cndk=nAppendClip(this.getNdk(), audioFilepath);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    /**
     * Works like appendClip(String) but also hands trimIn and trimOut to the native append in the
     * same call.
     */
    public AimaAudioClip appendClip(String audioFilepath, long trimIn, long trimOut) {
        long cndk=nAppendClipv2(this.getNdk(), audioFilepath, trimIn, trimOut);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    public AimaAudioClip insertClip(String audioFilepath, int index) {
        long cndk=nInsertClip(this.getNdk(), audioFilepath, index);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    public AimaAudioClip insertClip(String audioFilepath, int index, long trimIn, long trimOut){
        long cndk=nInsertClipv2(this.getNdk(), audioFilepath, index, trimIn, trimOut);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    public AimaAudioClip getClipByIndex(int index){
        long cndk=nGetClipByIndex(this.getNdk(), index);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    /**
     * pointUs is a timeline position; the result is whichever clip the native track reports at
     * that point, or null if there is none.
     */
    public AimaAudioClip getClipByTlPoint(long pointUs){
        long cndk=nGetClipByTlPoint(this.getNdk(), pointUs);
        if(cndk!=0){
            return new AimaAudioClip(cndk);
        }
        return null;
    }

    private native long nAppendClip(long ndk, String audioFilepath);

    private native long nAppendClipv2(long ndk, String mediaPath, long trimIn, long trimOut);

    private native long nInsertClip(long ndk, String filepath, int index);

    private native long nInsertClipv2(long ndk, String audioFilepath, int index, long trimIn,long trimOut);

    private native long nGetClipByIndex(long ndk, int index);

    private native long nGetClipByTlPoint(long ndk, long pointUs);
}

/*
 * Video track that adds clips, a camera clip, transitions and a single video template to a native
 * track. Each nonzero native handle is wrapped in a new Java object, and a handle of 0 gives null.
 * Engine transitions and templates first turn an int type into a name through the transition and
 * effect managers; if no name exists they return null without any native call. Clip lookups create
 * fresh wrappers, and getClipList is built on getClipByIndex.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.EngineEffect;
import hl.productor.aveditor.transition.EngineTransition;

import java.util.ArrayList;

public class AimaVideoTrack extends AimaTrack {
    public AimaVideoTrack(long ndk) {
        super(ndk);
    }

    /**
     * Returns null, not an empty list, when the track has no clips. Clips whose lookup returns
     * null are skipped, so the list can be shorter than getClipCount. The count is read once, and
     * each entry is a new wrapper.
     */
    public ArrayList<AimaVideoClip> getClipList() {
        int count = getClipCount();
        if (count <= 0) {
            return null;
        }
        ArrayList<AimaVideoClip> clips = new ArrayList<AimaVideoClip>();
        for (int i = 0; i < count; ++i) {
            AimaVideoClip clip = getClipByIndex(i);
            if (clip != null) {
                clips.add(clip);
            }
        }
        return clips;
    }

    /**
     * The returned CameraClip is wrapped from a native handle the same way as file clips, but no
     * media path is passed.
     */
    public CameraClip addCameraClip() {
        long cndk = nAddCamera(getNdk());
        if (cndk != 0) {
            return new CameraClip(cndk);
        }
        return null;
    }

    public AimaVideoClip appendClip(String mediaPath) {
        long cndk = nAppendClip(getNdk(), mediaPath);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    public AimaVideoClip appendClip(String mediaPath, long trimInUs, long trimOutUs) {
        long cndk = nAppendClipv2(getNdk(), mediaPath, trimInUs, trimOutUs);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    public AimaVideoClip insertClip(String mediaPath, int insertIndex) {
        long cndk = nInsertClip(getNdk(), mediaPath, insertIndex);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    public AimaVideoClip insertClip(String mediaPath, int insertIndex, long trimInUs, long trimOutUs) {
        long cndk = nInsertClipv2(getNdk(), mediaPath, insertIndex, trimInUs, trimOutUs);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    public AimaVideoClip getClipByIndex(int index) {
        long cndk = nGetClipByIndex(getNdk(), index);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    public AimaVideoClip getClipByTlPoint(long pointUs) {
        long cndk = nGetClipByTlPoint(getNdk(), pointUs);
        if (cndk != 0) {
            return new AimaVideoClip(cndk);
        }
        return null;
    }

    /**
     * The name is used as given, whereas addEngineTransition derives it from a type; both go
     * through nAddTrans.
     */
    public VideoTransition addBuiltInTransition(String name, int clipIndex) {
        long tndk = nAddTrans(getNdk(), name, clipIndex);
        if (tndk != 0) {
            return new VideoTransition(tndk);
        }
        return null;
    }

    /**
     * A type with no engine name returns null before the native track is touched.
     */
    public EngineTransition addEngineTransition(int index, int transitionType) {
        String name = AmVideoTransitionMgr.getEngineTransitionName(transitionType);
        if (name != null) {
            long tndk = nAddTrans(getNdk(), name, index);
            if (tndk != 0) {
                return new EngineTransition(tndk);
            }
        }
        return null;
    }

    public void removeTransition(int transId) {
        nRemoveTrans(getNdk(), transId);
    }

    public void removeAllTransition() {
        nRemoveAllTrans(getNdk());
    }

    /**
     * An unknown effectType returns null without a native call; otherwise the template name is set
     * on the track and the returned handle is wrapped in an EngineEffect.
     */
    public EngineEffect addEngVideoTemplate(int effectType) {
        String name = AmVideoEffectMgr.getEngineTemplate(effectType);
        if (name != null) {
            long endk = nSetVideoTemplate(getNdk(), name);
            if (endk != 0) {
                return new EngineEffect(endk);
            }
        }
        return null;
    }

    public void removeVideoTemplate() {
        nRemoveVideoTemplate(getNdk());
    }

    /**
     * Cached separately from the inherited audio manager; false for the audio flag selects the
     * video manager.
     */
    private AmVideoEffectMgr videoEffectMgr = null;

    public AmVideoEffectMgr getVideoEffectMgr() {
        if (videoEffectMgr == null) {
            videoEffectMgr = new AmVideoEffectMgr(nGetEffectMgr(getNdk(), false, false));
        }
        return videoEffectMgr;
    }

    private native long nAppendClip(long ndk, String mediaPath);

    private native long nAppendClipv2(long ndk, String mediaPath, long trimInUs, long trimOutUs);

    private native long nInsertClip(long ndk, String mediaPath, int insertIndex);

    private native long nInsertClipv2(long ndk, String mediaPath, int insertIndex, long trimInUs, long trimOutUs);

    private native long nAddCamera(long ndk);

    private native long nGetClipByIndex(long ndk, int index);

    private native long nGetClipByTlPoint(long ndk, long pointUs);

    private native long nAddTrans(long ndk, String name, int transId);

    private native void nRemoveTrans(long ndk, int transId);

    private native void nRemoveAllTrans(long ndk);

    private native long nSetVideoTemplate(long ndk, String path);

    private native void nRemoveVideoTemplate(long ndk);
}

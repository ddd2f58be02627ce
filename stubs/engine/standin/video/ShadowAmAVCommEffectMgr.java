/*
 * Stand-in for the natives of hl.productor.aveditor.AmAVCommEffectMgr (an effect manager of the
 * engine, also the sticker manager's): its effects in numbered queues, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AmAVCommEffectMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** An effect manager's natives, over VideoEngine's managers. */
@Implements(AmAVCommEffectMgr.class)
public class ShadowAmAVCommEffectMgr {

    private static VideoEngine.Manager manager(long ndk) {
        return VideoEngine.get(ndk, VideoEngine.Manager.class);
    }

    @Implementation
    protected long nAppendEffect(long ndk, int queueType, String effectName) {
        return VideoEngine.appendEffect(manager(ndk), queueType);
    }

    @Implementation
    protected long nGetEffectByIndex(long ndk, int queueType, int index) {
        synchronized (VideoEngine.class) {
            List<VideoEngine.Effect> queue = manager(ndk).queues.get(queueType);
            return queue != null && index >= 0 && index < queue.size() ? queue.get(index).id : 0;
        }
    }

    @Implementation
    protected int nGetEffectCount(long ndk, int queueType) {
        synchronized (VideoEngine.class) {
            List<VideoEngine.Effect> queue = manager(ndk).queues.get(queueType);
            return queue == null ? 0 : queue.size();
        }
    }
}

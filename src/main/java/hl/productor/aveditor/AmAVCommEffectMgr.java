/*
 * Wrapper over a native effect manager that keeps effects in queues selected by an int queueType;
 * counts and removals forward that type along with the handle. Lookup, insert and append are
 * protected native methods that return raw handles for code in the package or a subclass to wrap.
 * finalize releases the native manager.
 */
package hl.productor.aveditor;

public class AmAVCommEffectMgr extends AmObject {
    public AmAVCommEffectMgr(long ndk) {
        super(ndk);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases with the live handle before zeroing it, as the clip and track wrappers do.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public int getEffectCount(int queueType) {
        return nGetEffectCount(getNdk(), queueType);
    }

    public boolean removeEffect(int queueType, int index) {
        return nRemoveEffect(getNdk(), queueType, index);
    }

    public boolean removeAllEffect(int queueType) {
        return nRemoveAllEffect(getNdk(), queueType);
    }

    public void removeAllEffectQueues() {
        nRemoveAllEffectQueues(getNdk());
    }

    native protected long nGetEffectByIndex(long ndk, int queueType, int index);

    native protected long nInsertEffect(long ndk, int queueType, int index, String effectName);

    native protected long nAppendEffect(long ndk, int queueType, String effectName);

    private native int nGetEffectCount(long ndk, int queueType);

    private native boolean nRemoveEffect(long ndk, int queueType, int index);

    private native boolean nRemoveAllEffect(long ndk, int queueType);

    private native boolean nRemoveAllEffectQueues(long ndk);

    private native void nFinalize(long ndk);
}

/*
 * Transition effect whose duration is set and read through native calls on the handle given to its
 * constructor and held by Effect.
 */
package hl.productor.aveditor;

public class VideoTransition extends Effect {
    public VideoTransition(long ndk) {
        super(ndk);
    }

    public void setTransitionDuration(long duration) {
        nSetTransitionDuration(getNdk(), duration);
    }

    public long getTransitionDuration() {
        return nGetTransitionDuration(getNdk());
    }

    private native void nSetTransitionDuration(long ndk, long duration);

    private native long nGetTransitionDuration(long ndk);
}

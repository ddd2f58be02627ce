/*
 * Effect wrapper whose setters and getters pass the handle to native calls. These control when the
 * effect applies and whether it is enabled.
 */
package hl.productor.aveditor;

public class AmAVCommEffect extends Effect {
    public AmAVCommEffect(long ndk) {
        super(ndk);
    }

    public void setInPoint(long timeUs) {
        nSetInPoint(getNdk(), timeUs);
    }

    public void setOutPoint(long timeUs) {
        nSetOutPoint(getNdk(), timeUs);
    }

    /**
     * Sets both bounds in one native call instead of two separate ones.
     */
    public void setInOutPoint(long inPointUs, long outPointUs) {
        nSetInOutPoint(getNdk(), inPointUs, outPointUs);
    }

    public long getInPoint() {
        return nGetInPoint(getNdk());
    }

    public long getOutPoint() {
        return nGetOutPoint(getNdk());
    }

    /**
     * The flag is passed as is; what it changes about the in and out points is decided natively.
     */
    public void setClipRangeMode(boolean clipRangeMode) {
        nSetClipRangeMode(getNdk(), clipRangeMode);
    }

    public void setEnable(boolean bEnable) {
        nSetEnable(getNdk(), bEnable);
    }

    private native void nSetInPoint(long ndk, long timeUs);

    private native void nSetOutPoint(long ndk, long timeUs);

    private native void nSetInOutPoint(long ndk, long inPointUs, long outPointUs);

    private native long nGetInPoint(long ndk);

    private native long nGetOutPoint(long ndk);

    private native void nSetClipRangeMode(long ndk, boolean clipRangeMode);

    private native void nSetEnable(long ndk, boolean bEnable);
}

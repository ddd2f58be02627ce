/*
 * Extends EngineEffect with a keyframable power value and engine-specific filter settings. It also
 * has two static calls that size or clear an engine-1 filter cache without needing an instance.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AVEditorEnvironment;

/**
 * EngineFilter 参数统一仿照效果器的接口
 */
public class EngineFilter extends EngineEffect{
    public EngineFilter(long ndk) {
        super(ndk);
    }

    public void setPower(float power){
        // Calls setPowerAtTime with -1 as the time, so both setters write the same power key.
        setPowerAtTime(power, -1);
    }

    public void setPowerAtTime(float power, long timeus){
        setFloatValAtTime("power", power, timeus);
    }

    public void removeAllPower(){
        removeAllKeyframe("power");
    }


    /// Specific for engine 2
    public void setEng2FilterType(int type){
        setIntVal("filtertype",type);
    }


    /// specific for engine 1
    public void setEng1HLFilter(String filterpath){
        nSetEng1HLFilter(getNdk(), filterpath);
    }

    public static void setEng1FilterCacheSize(int size){
        // Loads the native library first because no instance exists here, and passes 0 as the
        // reference. The int the native call returns is dropped.
        AVEditorEnvironment.loadLibOnce();
        nSetEng1FilterCacheSize(0, size);
    }

    public static void clearEng1FilterCache(){
        AVEditorEnvironment.loadLibOnce();
        nClearEng1FilterCache(0);
    }

    private native void nSetEng1HLFilter(long ref_ptr, String path);
    private static native int nSetEng1FilterCacheSize(long ref_ptr, int size);
    private static native int nClearEng1FilterCache(long ref_ptr);
}

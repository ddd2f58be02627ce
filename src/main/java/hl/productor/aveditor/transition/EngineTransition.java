/*
 * Sets transition parameters on the native object behind a VideoTransition. Simple values go
 * through the inherited keyed setters under names such as jsondur or jsonscale. Files, slot arrays
 * and colours go to native methods together with the handle from getNdk. Each setter forwards its
 * value at once and keeps nothing on the Java side.
 */
package hl.productor.aveditor.transition;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec4;
import hl.productor.aveditor.VideoTransition;
import hl.productor.aveditor.effect.EESlotSetting;
import hl.productor.aveditor.utils.ThreadUtils;

import java.util.ArrayList;

/**
 * EngineTransition的参数
 1.jsondur -int
 2.jsonscale -float
 3.jsonaspect -vec2
 4.jsonplaymode -int
 5.jsonvheader -int
 */

public class EngineTransition extends VideoTransition
{
    public EngineTransition(long ndk)
    {
        super(ndk);
    }

    //参数jsondur
    public void setJsonDuration(long duration)
    {
        setIntVal("jsondur",duration);
    }

    //参数jsonscale
    public void setJsonScale(float scale)
    {
        setFloatVal("jsonscale",scale);
    }

    //参数jsonaspect
    public void setJsonAspect(Vec2 aspect)
    {
        setPosition2DVal("jsonaspect",aspect);
    }

    //参数jsonplaymode
    public void setJsonPlayMode(long playMode)
    {
        setIntVal("jsonplaymode",playMode);
    }

    public void setEng1EffectDir(String efxfileroot)
    {
        nSetEng1EffectDir(getNdk(),efxfileroot);
    }

    public void setEng2JsonVideoHeader(boolean bHeader)
    {
        // The flag is stored as an integer key, 1 for true and 0 for false.
        setIntVal("jsonvheader",bHeader ? 1L : 0L);
    }

    public void setEng2JsonEffectRange(long start,long end)
    {
        // Start and end are written as two separate integer keys, jsonstime first and then
        // jsonetime.
        setIntVal("jsonstime",start);
        setIntVal("jsonetime",end);
    }

    public void setEng2Webp(String webpfile,boolean loop)
    {
        nSetEng2Webp(getNdk(),webpfile,loop);
    }

    public void setEng23VideoFxFile(String fxfile)
    {
        // The native side is told whether this call came from a thread other than the main thread.
        nSetEng23VideoFxFile(getNdk(),fxfile,!ThreadUtils.isInMainThread());
    }

    public void setEng3Slots(ArrayList<EESlotSetting> slots)
    {
        // The list is copied to an Object array and its length is passed as the count, so the
        // native side sees exactly the list's elements; the array overload instead relies on the
        // num it is given.
        Object[] oSlots = slots.toArray();
        nSetEng3Slots(getNdk(),oSlots,oSlots.length);
    }

    public void setEng3Slots(EESlotSetting[] slots,int num){
        nSetEng3Slots(getNdk(),slots,num);
    }

    public void setEng3SolidSlotColor(int slotIndex,Vec4 rgb){
        nSetEng3SolidSlotColor(getNdk(),slotIndex,rgb);
    }

    private native void nSetEng1EffectDir(long ndk,String efxfileroot);
    private native void nSetEng2Webp(long ndk,String webpfile,boolean loop);
    private native void nSetEng23VideoFxFile(long ndk,String fxfile,boolean bNotInMainThread);
    private native void nSetEng3Slots(long ndk,Object[] slots,int size);
    private native void nSetEng3SolidSlotColor(long ndk,int slotIndex,Object rgb);
}

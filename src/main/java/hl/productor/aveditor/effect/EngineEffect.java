/*
 * Adds engine-specific settings on top of VideoTransformEffect. Most setters write a named value
 * through the inherited typed setters, with booleans sent as 1 or 0. The file, WebP, slot and
 * slot-colour setters instead call native methods directly with the handle from getNdk. The
 * fx-file setters also tell native code whether the call came from off the main thread.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec4;
import hl.productor.aveditor.utils.ThreadUtils;

import java.util.ArrayList;

public class EngineEffect extends VideoTransformEffect {
    public EngineEffect(long ndk) {
        super(ndk);
    }

    // Json Specific

    public void setJsonDuration(long durationMs){
        setIntVal("jsondur", durationMs);
    }

    public void setJsonScale(float scale){
        setFloatVal("jsonscale",scale);
    }

    public void setJsonAspect(Vec2 aspect){
        setPosition2DVal("jsonaspect", aspect);
    }

    public void setJsonPlayMode(long playmode){
        setIntVal("jsonplaymode", playmode);
    }

    public void setJsonEditorTime(long ms){
        setIntVal("jsonettime", ms);
    }

    /// Specific for engine 1
    public void setEng1EffectDir(String fxdir){
        nSetEng1EffectDir(getNdk(), fxdir);
    }
    public void setEng1LocalFx(boolean localfx){
        setIntVal("localfx",localfx?1:0);
    }

    public void setEng1SlotPicPath1(String path){
        setStringVal("slotpic1", path);
    }

    public void setEng1SlotPicPath2(String path){
        setStringVal("slotpic2", path);
    }
    public void setEng1SlotPicPath3(String path){
        setStringVal("slotpic3", path);
    }


    /// specific for engine 2
    public void setEng2JsonCharDuration(long durationMS){
        setIntVal("jsonchardur", durationMS);
    }
    public void setEng2JsonSceneDuration(long durationMS){
        setIntVal("jsonscndur", durationMS);
    }
    public void setEng2JsonVideoHeader(boolean bImageHeader){
        setIntVal("jsonvheader", bImageHeader?1:0);
    }
    /**
     * Writes start and end as two separate integer values, and nothing checks that stime comes
     * before etime.
     */
    public void setEng2JsonEffectRange(long stime, long etime){
        setIntVal("jsonstime", stime);
        setIntVal("jsonetime", etime);
    }
    public void setEng2Webp(String path, boolean loop){
        nSetEng2Webp(getNdk(), path, loop);
    }

    /// specific for engine 2 and engine 3
    public void setEng23DrawBg(boolean bg){
        setIntVal("drawbg",bg?1:0);
    }
    public void setEng23VideoFxFile(String path){

        // The last argument is true when the call comes from any thread other than the main
        // thread, which tells native code the call came from a background thread.
        nSetEng23VideoFxFile(getNdk(), path, !ThreadUtils.isInMainThread());
    }
    public void setEng23VideoFxFile(VideoFxSetting vs){

        // Sends the setting's file with the string from getAspectString. A null vs throws
        // NullPointerException.
        nSetEng23VideoFxFileV2(getNdk(), vs.file, vs.getAspectString(), !ThreadUtils.isInMainThread());
    }
    public void setEng23VideoFxFiles(ArrayList<VideoFxSetting> vss){
        // A null list is ignored. Otherwise files and aspects are filled as parallel arrays, so
        // index i in both comes from the same setting, and an empty list sends two empty arrays.
        if (vss != null){
            String[] files = new String[vss.size()];
            String[] aspects = new String[vss.size()];
            for (int i = 0; i < vss.size(); i++){
                files[i] = vss.get(i).file;
                aspects[i] = vss.get(i).getAspectString();
            }
            nSetEng23VideoFxFileV3(getNdk(), files, aspects, !ThreadUtils.isInMainThread());
        }
    }

    /// specific for engine 3
    public void setEng3Slots(ArrayList<EESlotSetting> ss){
        // The length of the array from toArray becomes the count. A null list throws
        // NullPointerException.
        Object[] newss = ss.toArray();
        nSetEng3Slots(getNdk(), newss, newss.length);
    }
    public void setEng3Slots(EESlotSetting[] ss, int cnt){
        // cnt is forwarded as given, so the caller keeps it consistent with the array. The list
        // overload always uses the full length.
        nSetEng3Slots(getNdk(), ss, cnt);
    }
    public void setEng3SolidSlotColor(int slotnum, Vec4 color){
        // Sets one slot's colour by slot number through native code rather than through a named
        // value.
        nSetEng3SolidSlotColor(getNdk(), slotnum, color);
    }

    private native void nSetEng1EffectDir(long ref_ptr, String path);

    // engine 2
    private native void nSetEng2Webp(long ref_ptr, String path, boolean loop);

    // engine 2 and engine 3
    private native void nSetEng23VideoFxFile(long ref_ptr, String path, boolean bBgThread);
    private native void nSetEng23VideoFxFileV2(long ref_ptr, String path, String typeandinfos, boolean bBgThread);
    private native void nSetEng23VideoFxFileV3(long ref_ptr, String[] paths, String[] typeandinfos, boolean bBgThread);

    // engine 3
    private native void nSetEng3Slots(long ref_ptr, Object[] ss, int count);

    private native void nSetEng3SolidSlotColor(long ref_ptr, int slotnum, Object color);
}

/*
 * Adds video effects by name to a track of a native effect chain and wraps each returned native
 * handle in a Java effect object. Every add method passes one of the name constants to the
 * inherited nAppendEffect. A zero handle means no effect was created, and the method returns null.
 * Engine effects and filters are picked by an engine number that private switches map to a name;
 * numbers with no name return null without calling native code. getEffectByIndex reads back an
 * existing effect as a plain VideoEffect.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.EngineEffect;
import hl.productor.aveditor.effect.EngineFilter;
import hl.productor.aveditor.effect.VideoEnhanceEffect;
import hl.productor.aveditor.effect.VideoMoveZoomEffect;
import hl.productor.aveditor.effect.WaterMarkRemoveEffect;

public class AmVideoEffectMgr extends AmAVCommEffectMgr {
    /**
     * Name strings handed to native code as effect types; changing a value changes which native
     * effect gets created.
     */
    public static final String ENHANCE_EFFECT = "venhance";
    public static final String MOVEZOOM_EFFECT = "movezoom";
    public static final String NORMSIZE_EFFECT = "vnorm";
    public static final String ADJUST_EFFECT = "vadjust";
    public static final String WATERMARKREMOVE_EFFECT = "wmremove";
    public static final String ENGINE1_EFFECT = "engine1";
    public static final String ENGINE1_IMAGEFILTER = "eng1imgfilter";
    public static final String ENGINE2_EFFECT = "engine2";
    public static final String ENGINE2_EFFECT_FILTER = "engine2filter";
    public static final String ENGINE3_EFFECT = "engine3";
    public static final String ENGINE2_TEMPLATE = "eng2template";
    public static final String ENGINE3_TEMPLATE = "eng3template";

    /**
     * Names for use with addBuiltInEffect, which returns a generic VideoEffect rather than a
     * dedicated subclass.
     */
    public static final String BuiltIn_OILPAINTING_EFFECT = "oilpainting";
    public static final String BuiltIn_LOMO_EFFECT = "lomo";
    public static final String BuiltIn_POLAROID_EFFECT = "polaroid";
    public static final String BuiltIn_SKETCH_EFFECT = "sketch";
    public static final String BuiltIn_EMBOSS_EFFECT = "emboss";
    public static final String BuiltIn_VIGNETTE_EFFECT = "vignette";
    public static final String BuiltIn_EDGE_EFFECT = "edge";
    public static final String BuiltIn_HDR_EFFECT = "hdr";
    public static final String BuiltIn_OLDTV_EFFECT = "oldtv";
    public static final String BuiltIn_MONOCHROME_EFFECT = "monochrome";
    public static final String BuiltIn_OLDPHOTO_EFFECT = "oldphoto";
    public static final String BuiltIn_STANDARDEMBOSS_EFFECT = "stdemboss";
    public static final String BuiltIn_SEPIA_EFFECT = "sepia";
    public static final String BuiltIn_FLASHWHITE_EFFECT = "flashwhite";
    public static final String BuiltIn_FLASHBLACK_EFFECT = "flashblack";
    public static final String BuiltIn_TONECURVE_EFFECT = "tonecurve";
    public static final String BuiltIn_LOOKUP_EFFECT = "lookup";
    public static final String BuiltIn_WAVE_EFFECT = "wave";
    public static final String BuiltIn_RETRO_EFFECT = "retro";
    public static final String BuiltIn_BLOCK_EFFECT = "block";
    public static final String BuiltIn_PINK_EFFECT = "pink";
    public static final String BuiltIn_GEORGIA_EFFECT = "georgia";
    public static final String BuiltIn_LORDKEVIN_EFFECT= "lordkevin";
    public static final String BuiltIn_JAPENSTYLE_EFFECT= "japenstyle";
    public static final String BuiltIn_AMARO_EFFECT= "amaro";
    public static final String BuiltIn_BRANNAN_EFFECT= "brannan";
    public static final String BuiltIn_EARLYBIRD_EFFECT= "earlybird";
    public static final String BuiltIn_F1977_EFFECT= "f1977";
    public static final String BuiltIn_HEFE_EFFECT= "hefe";
    public static final String BuiltIn_HUDSON_EFFECT= "hudson";
    public static final String BuiltIn_NASHVILLE_EFFECT= "nashville";
    public static final String BuiltIn_RISE_EFFECT= "rise";
    public static final String BuiltIn_SIERRA_EFFECT= "sierra";
    public static final String BuiltIn_SUTRO_EFFECT= "sutro";
    public static final String BuiltIn_TOASTER_EFFECT= "toaster";
    public static final String BuiltIn_VALENCIA_EFFECT= "valencia";
    public static final String BuiltIn_WALDEN_EFFECT= "walden";
    public static final String BuiltIn_XPROII_EFFECT= "xproii";
    public static final String BuiltIn_BILLBOARD_EFFECT= "billboard";
    public static final String BuiltIn_SAHARA_EFFECT= "sahara";

    public AmVideoEffectMgr(long ndk) {
        super(ndk);
    }

    /**
     * effectName is passed through unchecked, so any string can be sent; a 0 handle from native
     * code yields null.
     */
    public VideoEffect addBuiltInEffect(int track,String effectName){
        long effectNdk = nAppendEffect(getNdk(),track,effectName);
        return effectNdk!=0?new VideoEffect(effectNdk):null;
    }

    public VideoEnhanceEffect addEnhanceEffect(int track) {
        long effectNdk = nAppendEffect(getNdk(),track,ENHANCE_EFFECT);
        return effectNdk!=0?new VideoEnhanceEffect(effectNdk):null;
    }

    public VideoMoveZoomEffect addMoveZoomEffect(int track){
        long effectNdk = nAppendEffect(getNdk(),track,MOVEZOOM_EFFECT);
        return effectNdk!=0?new VideoMoveZoomEffect(effectNdk):null;
    }

    public WaterMarkRemoveEffect addWaterMarkRemoveEffect(int track)
    {
        long effectNdk = nAppendEffect(getNdk(),track,WATERMARKREMOVE_EFFECT);
        return effectNdk!=0?new WaterMarkRemoveEffect(effectNdk):null;
    }

    /**
     * Example: engineNum 3 maps to no filter name, so addEngineFilter(track, 3) returns null
     * without touching native code, while engineNum 1 appends "eng1imgfilter".
     */
    public EngineFilter addEngineFilter(int track,int engineNum)
    {
        String filterName = getEngineFilterName(engineNum);
        if(filterName == null){
            return null;
        }
        long instNdk = nAppendEffect(getNdk(),track,filterName);
        return instNdk != 0? new EngineFilter(instNdk):null;
    }

    /**
     * Example: addEngineEffect(0, 2) resolves "engine2", appends it to track 0 and wraps a nonzero
     * handle in EngineEffect; engineNum 4 returns null at once.
     */
    public EngineEffect addEngineEffect(int track,int engineNum)
    {
        String effectName = getEngineEffectName(engineNum);
        if(effectName == null){
            return null;
        }
        long instNdk = nAppendEffect(getNdk(),track,effectName);
        return instNdk != 0? new EngineEffect(instNdk):null;
    }

    /**
     * The wrapper is always a base VideoEffect, whatever type was appended, so subclass methods
     * are not available on the result.
     */
    public VideoEffect getEffectByIndex(int track,int index){
        long instNdk = nGetEffectByIndex(getNdk(),track,index);
        return (instNdk != 0? new VideoEffect(instNdk):null);
    }

    private static String getEngineEffectName(int engineNum)
    {
        switch (engineNum){
            case 1:return ENGINE1_EFFECT;
            case 2:return ENGINE2_EFFECT;
            case 3:return ENGINE3_EFFECT;
            default:return null;
        }
    }

    /**
     * Only engines 1 and 2 have a filter name; 3 and any other number give null.
     */
    private static String getEngineFilterName(int engineNum)
    {
        switch (engineNum){
            case 1:return ENGINE1_IMAGEFILTER;
            case 2:return ENGINE2_EFFECT_FILTER;
            case 3:return null;
            default:return null;
        }
    }

    /**
     * Public and free of native calls: maps 2 and 3 to template names, while engine 1 and all
     * other numbers give null.
     */
    public static String getEngineTemplate(int engineNum) {
        switch (engineNum) {
            case 2:
                return ENGINE2_TEMPLATE;
            case 3:
                return ENGINE3_TEMPLATE;
            default:
                return null;
        }
    }
}

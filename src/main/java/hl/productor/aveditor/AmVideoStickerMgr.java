/*
 * Appends sticker and subtitle effects to tracks of a native effect chain. Each nonzero native
 * handle is wrapped in the matching Java sticker class, and a zero handle returns null.
 * Engine-based stickers and subtitles take an engine number that private switches turn into a
 * name; a number with no name returns null before native code is called. getSticker reads back a
 * sticker by index as a generic VideoEffect.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.DynSubtitleSticker;
import hl.productor.aveditor.effect.EngineSticker;
import hl.productor.aveditor.effect.EngineSubtitleSticker;
import hl.productor.aveditor.effect.SubtitleSticker;
import hl.productor.aveditor.effect.VideoClipSticker;

public class AmVideoStickerMgr extends AmAVCommEffectMgr {
    public static final String SUBTITLE_STICKER = "subtitle";
    public static final String DYNSUBTITLE_STICKER = "dynsubtitle";
    public static final String ENGINE1SUBTITLE_STICKER = "eng1stlsticker";
    public static final String ENGINE2SUBTITLE_STICKER = "eng2stlsticker";
    public static final String VCLIP_STICKER = "vclipsticker";
    public static final String ENGINE1_STICKER = "eng1sticker";
    public static final String ENGINE2_STICKER = "eng2sticker";
    public static final String ENGINE3_STICKER = "eng3sticker";

	public AmVideoStickerMgr(long ndk) {
		super(ndk);
	}

    public SubtitleSticker addSubtitleSticker(int track){
        long effectNdk = nAppendEffect(getNdk(),track,SUBTITLE_STICKER);
        return effectNdk!=0?new SubtitleSticker(effectNdk):null;
    }

    public DynSubtitleSticker addDynSubtitleSticker(int track){
        long effectNdk = nAppendEffect(getNdk(),track,DYNSUBTITLE_STICKER);
        return effectNdk!=0?new DynSubtitleSticker(effectNdk):null;
    }

    /**
     * Engines 1 to 3 each have a sticker name; for example, engineNum 3 appends "eng3sticker" and
     * engineNum 0 returns null.
     */
    public EngineSticker addEngineSticker(int track,int engineNum){
        String stickerName = getEngineSitckerName(engineNum);
        if(stickerName != null){
            long effectNdk = nAppendEffect(getNdk(),track,stickerName);
            return effectNdk!=0?new EngineSticker(effectNdk):null;
        }else{
            return null;
        }
    }

    /**
     * Only engines 1 and 2 have subtitle sticker names, so engineNum 3 returns null just like an
     * unknown number.
     */
    public EngineSubtitleSticker addEngineSubtitleSticker(int track,int engineNum){
        String stickerName = getEngineSubtitleName(engineNum);
        if(stickerName != null){
            long effectNdk = nAppendEffect(getNdk(),track,stickerName);
            return effectNdk!=0?new EngineSubtitleSticker(effectNdk):null;
        }else{
            return  null;
        }
    }

    public VideoClipSticker addVideoClipSticker(int track){
        long effectNdk = nAppendEffect(getNdk(),track,VCLIP_STICKER);
        return effectNdk!=0?new VideoClipSticker(effectNdk):null;
    }

    /**
     * Uses the same index lookup as effects; the result is a base VideoEffect whatever sticker
     * type was appended.
     */
    public VideoEffect getSticker(int track,int index){
        long effectNdk = nGetEffectByIndex(getNdk(),track,index);
        return effectNdk!=0?new VideoEffect(effectNdk):null;
    }

    private static String getEngineSitckerName(int engineNum){
       switch (engineNum){
           case 1:return ENGINE1_STICKER;
           case 2:return ENGINE2_STICKER;
           case 3:return ENGINE3_STICKER;
           default:return null;
       }
    }

    private static String getEngineSubtitleName(int engineNum){
        switch (engineNum){
            case 1:return ENGINE1SUBTITLE_STICKER;
            case 2:return ENGINE2SUBTITLE_STICKER;
            case 3:return null;
            default:return null;
        }
    }
}

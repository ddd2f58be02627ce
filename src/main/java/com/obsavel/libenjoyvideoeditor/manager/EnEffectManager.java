/*
 * Keeps registries of editing-engine objects (audio clips, stickers, subtitles, filters,
 * watermark-removal and move-zoom effects), each keyed by an integer id the caller chooses. Each
 * category repeats one pattern of get, add, remove and remove-all on its own HashMap. The
 * fx-sticker and clip-sticker categories share a single set of methods that first pick the target
 * map from a KEY_* constant through getFxEffectMap or getStickerEffectMap. Adds keep the first
 * object stored under an id, except for filters, which overwrite. Nothing here synchronizes
 * access, and clearAllEffect empties every collection at once.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import hl.productor.aveditor.AimaAudioClip;
import hl.productor.aveditor.effect.DynSubtitleSticker;
import hl.productor.aveditor.effect.EngineFilter;
import hl.productor.aveditor.effect.EngineSticker;
import hl.productor.aveditor.effect.EngineSubtitleSticker;
import hl.productor.aveditor.effect.SubtitleSticker;
import hl.productor.aveditor.effect.VideoClipSticker;
import hl.productor.aveditor.effect.VideoMoveZoomEffect;
import hl.productor.aveditor.effect.WaterMarkRemoveEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理特效对象
 */
public class EnEffectManager {

    /**
     * Category keys 1 to 16; inside this class only KEY_FX_EFFECT and KEY_MOSAIC_EFFECT select
     * fx-sticker maps, and the six KEY_STICKER_* values select clip-sticker maps.
     */
    public static final int KEY_CLIP_EFFECT = 1;
    public static final int KEY_FILTER_EFFECT = 2;
    public static final int KEY_TRANS_EFFECT = 3;
    /** 主题 */
    public static final int KEY_THEME_EFFECT = 4;
    /** 马赛克 */
    public static final int KEY_MOSAIC_EFFECT = 5;
    /** 画中画+贴纸 */
    public static final int KEY_STICKER_DRAW_EFFECT = 6;
    /** 画中画+gif贴纸 */
    public static final int KEY_STICKER_GIF_EFFECT = 7;
    /** 贴纸 */
    public static final int KEY_STICKER_EFFECT = 8;
    /**
     * Routes fx methods to fxEffectMap; KEY_MOSAIC_EFFECT instead routes to mosaicFxEffectMap,
     * which is separate from the WaterMarkRemoveEffect map used by the add/getMosaicEffect
     * methods.
     */
    public static final int KEY_FX_EFFECT = 9;

    /** 画中画视频 */
    public static final int KEY_STICKER_VIDEO_EFFECT = 10;

    /** 动态字幕 */
    public static final int KEY_DYNA_SUBTITLE_EFFECT = 11;

    /** 字幕特效 */
    public static final int KEY_SUBTITLE_FX_EFFECT = 12;
    /** 字幕 */
    public static final int KEY_SUBTITLE_EFFECT = 13;

    /** 水印贴纸 */
    public static final int KEY_STICKER_MARK_EFFECT = 14;

    /** 局部镜头缩放 */
    public static final int KEY_CLIP_ZOOM_EFFECT = 15;

    /**
     * Routes sticker methods to waterMarkEffectMap, which is a different map from markEffectMap
     * (KEY_STICKER_MARK_EFFECT).
     */
    public static final int KEY_STICKER_WATERMARK_EFFECT = 16;

    /** 音乐特效Map集合 */
    private final Map<Integer, AimaAudioClip> musicEffectMap = new HashMap<>();
    /** 音效特效Map集合 */
    private final Map<Integer, AimaAudioClip> soundEffectMap = new HashMap<>();
    /** 特效音效 */
    private final Map<Integer, AimaAudioClip> fxSoundEffectMap = new HashMap<>();

    /** 特效Map集合 */
    private final Map<Integer, EngineSticker> fxEffectMap = new HashMap<>();
    /** 马赛克特效Map集合 */
    private final Map<Integer, EngineSticker> mosaicFxEffectMap = new HashMap<>();
    /** 贴纸Map集合 */
    private final Map<Integer, VideoClipSticker> stickerEffectMap = new HashMap<>();
    /** 贴纸GIF Map集合 */
    private final Map<Integer, VideoClipSticker> gifEffectMap = new HashMap<>();
    /** 画中画贴纸 */
    private final Map<Integer, VideoClipSticker> drawEffectMap = new HashMap<>();
    /** 画中画视频 */
    private final Map<Integer, VideoClipSticker> videoEffectMap = new HashMap<>();
    /** 水印贴纸 */
    private final Map<Integer, VideoClipSticker> markEffectMap = new HashMap<>();

    /** 水印贴纸 */
    private final Map<Integer, VideoClipSticker> waterMarkEffectMap = new HashMap<>();

    /** 字幕Map集合 */
    private final Map<Integer, SubtitleSticker> subtitleEffectMap = new HashMap<>();
    /** 字幕特效Map集合 */
    private final Map<Integer, EngineSubtitleSticker> subtitleFxEffectMap = new HashMap<>();
    /** 动态字幕Map集合 */
    private final Map<Integer, DynSubtitleSticker> dynalTextEffectMap = new HashMap<>();
    /** 片段镜头运动特效集合 */
    private final ArrayList<VideoMoveZoomEffect> moveZoomEffectList = new ArrayList<>();
    /** 去水印特效Map集合 */
    private final Map<Integer, WaterMarkRemoveEffect> mosaicEffectMap = new HashMap<>();

    /** 滤镜特效Map集合 */
    private final Map<Integer, EngineFilter> filterEffectMap = new HashMap<>();

    /**
     * 获取音乐特效 by index
     * 
     * @param id
     * @return AimaAudioClip
     */
    public AimaAudioClip getMusicEffectById(int id) {
        // Returns null both when the id was never added and when null was stored under it.
        AimaAudioClip temp = null;
        if (musicEffectMap.containsKey(id)) {
            temp = musicEffectMap.get(id);
        }
        return temp;
    }

    public void addMusicEffect(int id, AimaAudioClip obj) {
        // First object stored under an id wins; a second add with the same id is silently ignored,
        // so callers must remove before replacing.
        if (!musicEffectMap.containsKey(id)) {
            musicEffectMap.put(id, obj);
        }
    }

    public void removeMusicEffect(int keyId) {
        // Removing an absent id is a no-op.
        musicEffectMap.remove(keyId);
    }

    /** 移除所有音乐特效 */
    public void removeAllMusicEffect() {
        musicEffectMap.clear();
    }

    /**
     * 获取音效特效 by index
     * 
     * @param id
     * @return sfx
     */
    public AimaAudioClip getSoundEffectById(int id) {
        // Same lookup pattern as the music map: a missing id yields null.
        if (soundEffectMap.containsKey(id)) {
            return soundEffectMap.get(id);
        }
        return null;
    }

    public void addSoundEffect(int id, AimaAudioClip obj) {
        // Duplicate ids are ignored, keeping the earlier clip.
        if (!soundEffectMap.containsKey(id)) {
            soundEffectMap.put(id, obj);
        }
    }

    public void removeSoundEffect(int keyId) {
        soundEffectMap.remove(keyId);
    }

    /** 移除所有音效特效 */
    public void removeAllSoundEffect() {
        soundEffectMap.clear();
    }

    /**
     * 获取特效声音 by index
     * 
     * @param id
     * @return sfx
     */
    public AimaAudioClip getFxSoundEffectById(int id) {
        // Lookup in the map separate from the music and sound-effect maps; a missing id yields
        // null.
        if (fxSoundEffectMap.containsKey(id)) {
            return fxSoundEffectMap.get(id);
        }
        return null;
    }

    public void addFxSoundEffect(int id, AimaAudioClip obj) {
        // Keeps the first clip per id, like the other audio maps.
        if (!fxSoundEffectMap.containsKey(id)) {
            fxSoundEffectMap.put(id, obj);
        }
    }

    public void removeFxSoundEffect(int keyId) {
        fxSoundEffectMap.remove(keyId);
    }

    /** 移除所有特效声音 */
    public void removeAllFxSoundEffect() {
        fxSoundEffectMap.clear();
    }

    public Map<Integer, EngineSticker> getFxEffectMap(int effectId) {
        Map<Integer, EngineSticker> temp;
        // Only KEY_FX_EFFECT (9) and KEY_MOSAIC_EFFECT (5) resolve to a map; any other value
        // returns null, so every fx method below must be given one of these two.
        switch (effectId) {
        case KEY_FX_EFFECT:
            temp = fxEffectMap;
            break;
        case KEY_MOSAIC_EFFECT:
            temp = mosaicFxEffectMap;
            break;
        default:
            temp = null;
            break;
        }
        return temp;
    }

    /**
     * 获取编辑层 by index
     * 
     * @param id
     * @return fx
     */
    public EngineSticker getFxEffectById(int effectId, int id) {
        // The local shadows the field of the same name; it is whichever map the selector picked,
        // e.g. effectId 5 reads mosaicFxEffectMap.
        Map<Integer, EngineSticker> fxEffectMap = getFxEffectMap(effectId);
        if (fxEffectMap.containsKey(id)) {
            return fxEffectMap.get(id);
        }
        return null;
    }

    public void addFxEffect(int effectId, int id, EngineSticker obj) {
        Map<Integer, EngineSticker> fxEffectMap = getFxEffectMap(effectId);
        // Keeps the first sticker per id within the selected category; the same id may exist
        // independently in the other fx map.
        if (!fxEffectMap.containsKey(id)) {
            fxEffectMap.put(id, obj);
        }
    }

    public void removeFxEffect(int effectId, int keyId) {
        Map<Integer, EngineSticker> fxEffectMap = getFxEffectMap(effectId);
        // Removes only from the map selected by effectId; the same id in the other category is
        // untouched.
        fxEffectMap.remove(keyId);
    }

    /** 移除所有特效 */
    public void removeAllFxEffect(int effectId) {
        Map<Integer, EngineSticker> fxEffectMap = getFxEffectMap(effectId);
        // Clears one category only, unlike clearAllEffect.
        fxEffectMap.clear();
    }

    /**
     * 获取字幕特效
     * 
     * @param id
     * @return subtitle
     */
    public SubtitleSticker getSubtitleEffectById(int id) {
        // A missing id yields null; this map holds plain subtitles, separate from the fx and
        // dynamic subtitle maps.
        if (subtitleEffectMap.containsKey(id)) {
            return subtitleEffectMap.get(id);
        }
        return null;
    }

    public void addSubtitleEffect(int id, SubtitleSticker obj) {
        // Duplicate ids are ignored.
        if (!subtitleEffectMap.containsKey(id)) {
            subtitleEffectMap.put(id, obj);
        }
    }

    public void removeSubtitleEffect(int keyId) {
        subtitleEffectMap.remove(keyId);
    }

    /**
     * 获取字幕特效对象
     * 
     * @param id
     * @return fx
     */
    public EngineSubtitleSticker getSubtitleFxEffectById(int id) {
        // Looks up subtitle fx objects, kept apart from plain subtitles even when ids coincide.
        if (subtitleFxEffectMap.containsKey(id)) {
            return subtitleFxEffectMap.get(id);
        }
        return null;
    }

    public void addSubtitleFxEffect(int id, EngineSubtitleSticker obj) {
        // First object stored per id wins.
        if (!subtitleFxEffectMap.containsKey(id)) {
            subtitleFxEffectMap.put(id, obj);
        }
    }

    public void removeSubtitleFxEffect(int keyId) {
        subtitleFxEffectMap.remove(keyId);
    }

    /** 移除所有字幕特效对象 */
    public void removeAllSubtitleEffect() {
        // Clears all three subtitle kinds together, so no subtitle-specific map survives this
        // call.
        subtitleEffectMap.clear();
        subtitleFxEffectMap.clear();
        dynalTextEffectMap.clear();
    }

    /**
     * 获取动态字幕特效对象
     * 
     * @param id
     * @return fx
     */
    public DynSubtitleSticker getDynSubtitleEffectById(int id) {
        // A missing id yields null.
        if (dynalTextEffectMap.containsKey(id)) {
            return dynalTextEffectMap.get(id);
        }
        return null;
    }

    public void addDynSubtitleEffect(int id, DynSubtitleSticker obj) {
        // Duplicate ids are ignored.
        if (!dynalTextEffectMap.containsKey(id)) {
            dynalTextEffectMap.put(id, obj);
        }
    }

    public void removeDynSubtitleEffect(int keyId) {
        dynalTextEffectMap.remove(keyId);
    }

    public void addMoveZoomEffect(VideoMoveZoomEffect videoMoveZoomEffect) {
        // Unlike the maps, this list has no id, so adding the same effect twice stores it twice;
        // only clearAllEffect empties it.
        moveZoomEffectList.add(videoMoveZoomEffect);
    }

    public ArrayList<VideoMoveZoomEffect> getMoveZoomEffectList() {
        // Returns the live list, so callers that modify it change the manager's state directly.
        return moveZoomEffectList;
    }

    /**
     * Empties all seventeen collections declared above, including the move-zoom list.
     */
    public void clearAllEffect() {
        musicEffectMap.clear();
        soundEffectMap.clear();
        fxSoundEffectMap.clear();
        fxEffectMap.clear();
        mosaicFxEffectMap.clear();
        stickerEffectMap.clear();
        gifEffectMap.clear();
        drawEffectMap.clear();
        videoEffectMap.clear();
        markEffectMap.clear();
        waterMarkEffectMap.clear();
        subtitleEffectMap.clear();
        subtitleFxEffectMap.clear();
        dynalTextEffectMap.clear();
        moveZoomEffectList.clear();
        mosaicEffectMap.clear();
        filterEffectMap.clear();
    }

    public Map<Integer, VideoClipSticker> getStickerEffectMap(int effectId) {
        Map<Integer, VideoClipSticker> temp;
        // Picks one of six clip-sticker maps; unknown values fall back to stickerEffectMap, e.g.
        // effectId 99 behaves exactly like KEY_STICKER_EFFECT (8).
        switch (effectId) {
        case KEY_STICKER_DRAW_EFFECT:
            temp = drawEffectMap;
            break;
        case KEY_STICKER_GIF_EFFECT:
            temp = gifEffectMap;
            break;
        case KEY_STICKER_EFFECT:
            temp = stickerEffectMap;
            break;
        case KEY_STICKER_VIDEO_EFFECT:
            temp = videoEffectMap;
            break;
        case KEY_STICKER_MARK_EFFECT:
            temp = markEffectMap;
            break;
        case KEY_STICKER_WATERMARK_EFFECT:
            temp = waterMarkEffectMap;
            break;
        default:
            temp = stickerEffectMap;
            break;
        }
        return temp;
    }

    /**
     * 获取贴纸
     *
     * @param effectId
     * @param id
     * @return sticker
     */
    public VideoClipSticker getStickerEffectById(int effectId, int id) {
        // The local shadows the stickerEffectMap field; it is the map chosen for effectId.
        Map<Integer, VideoClipSticker> stickerEffectMap = getStickerEffectMap(effectId);
        if (stickerEffectMap.containsKey(id)) {
            return stickerEffectMap.get(id);
        }
        return null;
    }

    public void addStickerEffect(int effectId, int id, VideoClipSticker obj) {
        Map<Integer, VideoClipSticker> stickerEffectMap = getStickerEffectMap(effectId);
        // Keeps the first sticker per id in the chosen category; ids are independent across
        // categories.
        if (!stickerEffectMap.containsKey(id)) {
            stickerEffectMap.put(id, obj);
        }
    }

    public void removeStickerEffect(int effectId, int keyId) {
        Map<Integer, VideoClipSticker> stickerEffectMap = getStickerEffectMap(effectId);
        // Only the chosen category is affected; an unknown effectId removes from the default
        // sticker map.
        stickerEffectMap.remove(keyId);
    }

    /** 移除所有贴纸 */
    public void removeAllStickerEffect(int effectId) {
        Map<Integer, VideoClipSticker> stickerEffectMap = getStickerEffectMap(effectId);
        // Clears one category; an unknown effectId clears the default sticker map.
        stickerEffectMap.clear();
    }

    /**
     * 获取去水印特效 by index
     *
     * @param id
     * @return WaterMarkRemoveEffect
     */
    public WaterMarkRemoveEffect getMosaicEffectById(int id) {
        WaterMarkRemoveEffect temp = null;
        // Reads the WaterMarkRemoveEffect map, not mosaicFxEffectMap; a missing id yields null.
        if (mosaicEffectMap.containsKey(id)) {
            temp = mosaicEffectMap.get(id);
        }
        return temp;
    }

    public void addMosaicEffect(int id, WaterMarkRemoveEffect obj) {
        // Duplicate ids are ignored.
        if (!mosaicEffectMap.containsKey(id)) {
            mosaicEffectMap.put(id, obj);
        }
    }

    public void removeMosaicEffect(int keyId) {
        mosaicEffectMap.remove(keyId);
    }

    /** 移除所有去水印特效 */
    public void removeAllMosaicEffect() {
        // Leaves mosaicFxEffectMap untouched; only clearAllEffect or
        // removeAllFxEffect(KEY_MOSAIC_EFFECT) clears that one.
        mosaicEffectMap.clear();
    }

    /**
     * 获取滤镜特效 by index
     *
     * @param id
     * @return EngineFilter
     */
    public EngineFilter getFilterEffectById(int id) {
        EngineFilter temp = null;
        // A missing id yields null.
        if (filterEffectMap.containsKey(id)) {
            temp = filterEffectMap.get(id);
        }
        return temp;
    }

    public void addFilterEffect(int id, EngineFilter obj) {
        // Unlike every other add method here, this replaces any filter already stored under the
        // id.
        filterEffectMap.put(id, obj);
    }

    public void removeFilterEffect(int keyId) {
        filterEffectMap.remove(keyId);
    }

    /** 移除所有滤镜特效 */
    public void removeAllFilterEffect() {
        filterEffectMap.clear();
    }

}

/*
 * Keeps process-wide mutable integer version and cache counters as public static fields, all
 * starting at 0. The class has no methods, so whatever these numbers mean is set by the code that
 * reads and writes them.
 */
package com.beldarex.control;

import android.content.Context;

/**
 * 用于素材版本更新控制
 */
 public class MaterialUpdateControl {

    private static final String TAG = "MaterialUpdateControl";

    /**
     * Timeout in milliseconds.
     */
    public static int TIME_OUT = 5000;// 超时

    /**
     * 版本-----------------------------------------
     */
    public static int cacheCode = 0;
    /**
     * Each cache counter is a separate static field, so updating one never affects another.
     */
    public static int discoverCacheCode = 0;
    public static int adCacheCode = 0;
    public static int materialCacheCode = 0;
    public static int advertCacheCode = 0;
    public static int stickerCacheCode = 0;
    public static int recommendMaterialCacheCode = 0;
    public static int materialArCacheCode = 0;
    public static int materialFaceCacheCode = 0;
    public static int materialFxCacheCode = 0;
    public static int materialMosaicCacheCode = 0;
    public static int materialMusicCacheCode = 0;
    public static int materialSoundCacheCode = 0;
    public static int materialSubtitleCacheCode = 0;
    public static int materialThemeCacheCode = 0;
    public static int materialPipCacheCode = 0;
    public static int materialFontCacheCode = 0;

    public static int newComerCacheCode = 0;

    //运营接口
    public static int materialOperationCacheCode = 0;

    //startpage广告接口
    public static int startPageAdCacheCode = 0;

    public static int transCode = 0;

    public static int filterCacheCode = 0;

    /**
     * 素材版本---------------------------------
     */
    public static int themeVerCode = 0;
    /**
     * Per-material version fields that sit next to the cache counters above.
     */
    public static int pipVerCode = 0;
    public static int soundVerCode = 0;
    public static int fxVerCode = 0;
    public static int musicVerCode = 0;
    public static int subtitleVerCode = 0;
    public static int stickerVerCode = 0;
    public static int sTransitionVerCode = 0;

    public static int filterVerCode = 0;
    public static int backgroundVerCode = 0;
    public static int materialfilterCacheCode = 0;
    public static int materialtransCacheCode = 0;
    public static int agreementPolicyCacheCode = 0;

    private Context mContext;
}

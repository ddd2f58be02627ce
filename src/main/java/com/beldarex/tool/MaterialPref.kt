/*
 * Stores material settings in one EnToolMmkv store named by PREF_NAME. Each value has a getter
 * that reads a fixed key with a fallback, and a setter that writes the same key, so both literals
 * in a pair must match for a write to be read back. Integer cache codes fall back to 0 and list
 * strings fall back to an empty string. Material counts are kept as one comma-joined string that
 * the getter splits. The object holds no state of its own, and every call goes straight to the
 * store, so these calls need no particular order.
 */
package com.beldarex.tool

import com.obsavel.libgeneral.EnToolMmkv

object MaterialPref {
    /**
     * Every key below is stored under this one name, so changing it would leave values written
     * earlier unread.
     */
    private const val PREF_NAME = "material_info"

    @JvmStatic
    fun setMaterialCount(materialCount: String?) {
        EnToolMmkv.set(PREF_NAME, "material_count", materialCount)
    }

    @JvmStatic
    fun getMaterialCount(): Array<String>? {
        // The fallback passed here holds eleven entries, each "100".
        val tabCount = EnToolMmkv.get(
            PREF_NAME,
            "material_count",
            "100,100,100,100,100,100,100,100,100,100,100"
        )
        // Splitting "12,30,7" gives ["12","30","7"]. A stored empty string gives a one-element
        // array holding "", and a null from the store passes through as null.
        return tabCount?.split(",")?.toTypedArray()
    }



    @JvmStatic
    val stickerCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "stickerCacheCode", 0)

    @JvmStatic
    fun setStickerCacheCode(sticker: Int?) {
        EnToolMmkv.set(PREF_NAME, "stickerCacheCode", sticker)
    }

    @JvmStatic
    val stickerCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "stickerCategoryCacheCode", 0)

    @JvmStatic
    fun setStickerCategoryCacheCode(cacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "stickerCategoryCacheCode", cacheCode)
    }

    @JvmStatic
    val soundEffectsCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "soundEffectsCategoryCacheCode", 0)

    @JvmStatic
    fun setSoundEffectsCategoryCacheCode(cacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "soundEffectsCategoryCacheCode", cacheCode)
    }

    /**
     * The stored key is "themeCacheCode", not the property name; setMaterialThemeCacheCode must
     * keep writing the same literal.
     */
    @JvmStatic
    val materialThemeCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "themeCacheCode", 0)

    @JvmStatic
    fun setMaterialThemeCacheCode(materialThemeCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "themeCacheCode", materialThemeCacheCode)
    }

    /**
     * The PIP keys keep the uppercase "PIP" prefix; the lowercase "pip_" keys further down are
     * separate entries.
     */
    @JvmStatic
    val materialPIPCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "PIPCategoryCacheCode", 0)

    @JvmStatic
    fun setMaterialPIPCategoryCacheCode(materialPIPCategoryCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "PIPCategoryCacheCode", materialPIPCategoryCacheCode)
    }

    @JvmStatic
    val materialPIPCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "PIPCacheCode", 0)

    @JvmStatic
    fun setMaterialPIPCacheCode(materialPIPCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "PIPCacheCode", materialPIPCacheCode)
    }

    @JvmStatic
    val themeCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "themeCategoryCacheCode", 0)

    @JvmStatic
    fun setThemeCategoryCacheCode(themeCategoryCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "themeCategoryCacheCode", themeCategoryCacheCode)
    }


    @JvmStatic
    val musicCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "musicCategoryCacheCode", 0)

    @JvmStatic
    fun setMusicCategoryCacheCode(musicCategoryCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "musicCategoryCacheCode", musicCategoryCacheCode)
    }

    @JvmStatic
    val musicTagCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "musicTagCacheCode", 0)

    @JvmStatic
    fun setMusicTagCacheCode(musicTagCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "musicTagCacheCode", musicTagCacheCode)
    }

    @JvmStatic
    val effectCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "effectCategoryCacheCode", 0)

    @JvmStatic
    fun setEffectCategoryCacheCode(effectCategoryCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "effectCategoryCacheCode", effectCategoryCacheCode)
    }

    /**
     * This getter and setEffectCacheCode both use the literal "effecCacheCode"; a change to one
     * alone would stop stored codes from being found.
     */
    @JvmStatic
    val effectCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "effecCacheCode", 0)

    @JvmStatic
    fun setEffectCacheCode(effectCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "effecCacheCode", effectCacheCode)
    }

    @JvmStatic
    val mosaicCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "mosaicCacheCode", 0)

    @JvmStatic
    fun setMosaicCacheCode(mosaicCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "mosaicCacheCode", mosaicCacheCode)
    }

    @JvmStatic
    val textStyleCategoryCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "textStyleCategoryCacheCode", 0)

    @JvmStatic
    fun setTextStyleCategoryCacheCode(textStyleCategoryCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "textStyleCategoryCacheCode", textStyleCategoryCacheCode)
    }

    @JvmStatic
    val textStyleCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "textStyleCacheCode", 0)

    @JvmStatic
    fun setTextStyleCacheCode(textStyleCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "textStyleCacheCode", textStyleCacheCode)
    }

    @JvmStatic
    val fontCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "fontCacheCode", 0)

    @JvmStatic
    fun setFontCacheCode(fontCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "fontCacheCode", fontCacheCode)
    }

    /**
     * Reads "soundEffectCacheCode", the key setSoundEffectsCacheCode writes; the property name has
     * an extra "s" that the key does not.
     */
    @JvmStatic
    val soundEffectsCacheCode: Int?
        get() = EnToolMmkv.get(PREF_NAME, "soundEffectCacheCode", 0)

    @JvmStatic
    fun setSoundEffectsCacheCode(soundEffectsCacheCode: Int?) {
        EnToolMmkv.set(PREF_NAME, "soundEffectCacheCode", soundEffectsCacheCode)
    }

    /**
     * Public so other code can refer to this key. The getter and setter below both use it, while
     * the other list keys are inline literals.
     */
    const val MUSIC_CATEGORYLIST = "music_category_list"
    /**
     * This and the other list getters pass "" as the fallback, so an empty string can mean either
     * that nothing was stored or that "" was written.
     */
    @JvmStatic
    val musicCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, MUSIC_CATEGORYLIST, "")

    @JvmStatic
    fun setMusicCategoryList(categorylist: String?) {
        EnToolMmkv.set(PREF_NAME, MUSIC_CATEGORYLIST, categorylist)
    }

    @JvmStatic
    val musicAllTagList: String?
        get() = EnToolMmkv.get(PREF_NAME, "music_alltag_list", "")

    @JvmStatic
    fun setMusicAllTagList(tagList: String?) {
        EnToolMmkv.set(PREF_NAME, "music_alltag_list", tagList)
    }

    /**
     * 主题
     */
    @JvmStatic
    val themeList: String?
        get() = EnToolMmkv.get(PREF_NAME, "theme_list", "")

    @JvmStatic
    fun setThemeList(themelist: String?) {
        EnToolMmkv.set(PREF_NAME, "theme_list", themelist)
    }




    /**
     * Keeps one theme list per category by appending the id to the key, e.g. categoryId 3 writes
     * "theme_list_type3". Unlike the other setters, this one takes a non-null string.
     */
    @JvmStatic
    fun setThemeListType(categoryId: Int, themelist: String) {
        EnToolMmkv.set(PREF_NAME, "theme_list_type$categoryId", themelist)
    }

    @JvmStatic
    fun getThemeListType(categoryId: Int): String? {
        return EnToolMmkv.get(PREF_NAME, "theme_list_type$categoryId", "")
    }


    /**
     * 特效
     */
    @JvmStatic
    val fxList: String?
        get() = EnToolMmkv.get(PREF_NAME, "fx_list", "")

    @JvmStatic
    fun setFxList(fxlist: String?) {
        EnToolMmkv.set(PREF_NAME, "fx_list", fxlist)
    }

    /**
     * mosaicList
     */
    @JvmStatic
    val mosaicList: String?
        get() = EnToolMmkv.get(PREF_NAME, "mosaic_list", "")

    @JvmStatic
    fun setMosaicList(mosaicList: String?) {
        EnToolMmkv.set(PREF_NAME, "mosaic_list", mosaicList)
    }

    @JvmStatic
    val soundList: String?
        get() = EnToolMmkv.get(PREF_NAME, "sound_list", "")

    @JvmStatic
    fun setSoundList(soundlist: String?) {
        EnToolMmkv.set(PREF_NAME, "sound_list", soundlist)
    }

    @JvmStatic
    val themeCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "theme_category_list", "")

    @JvmStatic
    fun setThemeCategoryList(themecategorylist: String?) {
        EnToolMmkv.set(PREF_NAME, "theme_category_list", themecategorylist)
    }

    @JvmStatic
    val pipCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "pip_category_list", "")

    @JvmStatic
    fun setPipCategoryList(pipcategorylist: String?) {
        EnToolMmkv.set(PREF_NAME, "pip_category_list", pipcategorylist)
    }

    @JvmStatic
    val stickerCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "sticker_category_list", "")

    @JvmStatic
    fun setStickerCategoryList(stickercategorylist: String?) {
        EnToolMmkv.set(PREF_NAME, "sticker_category_list", stickercategorylist)
    }

    /**
     * Uses lowercase "pip_list", which is separate from the "PIP…" cache-code keys above.
     */
    @JvmStatic
    val pIPList: String?
        get() = EnToolMmkv.get(PREF_NAME, "pip_list", "")

    @JvmStatic
    fun setPIPList(piplist: String?) {
        EnToolMmkv.set(PREF_NAME, "pip_list", piplist)
    }

    @JvmStatic
    val effectCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "effect_category_list", "")

    @JvmStatic
    fun setEffectCategoryList(effectcategorylist: String?) {
        EnToolMmkv.set(PREF_NAME, "effect_category_list", effectcategorylist)
    }

    /**
     * The key "textstyle_categorylist" has a different pattern from "text_style_list" below, so
     * the two literals must not be swapped or unified.
     */
    @JvmStatic
    val textStyleCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "textstyle_categorylist", "")

    @JvmStatic
    fun setTextStyleCategoryList(textstylecategorylist: String?) {
        EnToolMmkv.set(PREF_NAME, "textstyle_categorylist", textstylecategorylist)
    }

    @JvmStatic
    val textStyleList: String?
        get() = EnToolMmkv.get(PREF_NAME, "text_style_list", "")

    @JvmStatic
    fun setTextStyleList(textStyleList: String?) {
        EnToolMmkv.set(PREF_NAME, "text_style_list", textStyleList)
    }

    @JvmStatic
    val fontList: String?
        get() = EnToolMmkv.get(PREF_NAME, "font_list", "")

    @JvmStatic
    fun setFontList(fontList: String?) {
        EnToolMmkv.set(PREF_NAME, "font_list", fontList)
    }

    @JvmStatic
    val stickerList: String?
        get() = EnToolMmkv.get(PREF_NAME, "sticker_list", "")

    @JvmStatic
    fun setStickerList(stickerList: String?) {
        EnToolMmkv.set(PREF_NAME, "sticker_list", stickerList)
    }

    /**
     * The key "soundeffects_categorylist" must stay identical to the one
     * setSoundEffectsCategoryList writes.
     */
    @JvmStatic
    val soundEffectsCategoryList: String?
        get() = EnToolMmkv.get(PREF_NAME, "soundeffects_categorylist", "")

    @JvmStatic
    fun setSoundEffectsCategoryList(soundEffectsCategoryList: String?) {
        EnToolMmkv.set(PREF_NAME, "soundeffects_categorylist", soundEffectsCategoryList)
    }
}

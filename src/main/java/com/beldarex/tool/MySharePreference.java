/*
 * Stores the app's persistent settings as static getter and setter pairs: first-run and
 * clicked-once flags, server version and cache codes, raw JSON strings, splash and ad data,
 * payment, account and token fields. Every method except the three music-download ones calls
 * EnToolMmkv.INSTANCE with the store name "user_info", a key and, on reads, a fallback that comes
 * back when the key was never written, so that fallback decides what a fresh install sees. Several
 * setters store a boolean together with System.currentTimeMillis(), or a timestamp alone, and the
 * matching getters compare the elapsed milliseconds against a one-day or three-day window. Some
 * keys are built at call time, by appending the app version code or an operation string, or come
 * straight from the caller, and they all share one namespace. The ad-name flag is also cached in a
 * static field, and the music-download info lives in a separate SharedPreferences file.
 */
package com.beldarex.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.EditorApp;
import com.beldarex.utils.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.libgeneral.EnToolMmkv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首选项
 */
public class MySharePreference {
    /**
     * Equals the store name "user_info" that each EnToolMmkv call in this class passes as a string
     * literal, so editing only this constant would not move any stored data.
     */
    public static final String USER_INFO = "user_info";
    // 标记是否第一次启动
    public static final String IS_FIRST_RUN = "is_first_run";
    // 标记app是否来自vip优化渠道
    private static String USER_IS_PROMOTION = "user_is_promotion";
    /**
     * Read and written as a plain string by setAppAdChannel and getAppAdChannel; the getter
     * returns an empty string when nothing has been stored.
     */
    public static final String APP_AD_CHANNEL = "appAdChannel";
    public static final String APP_LAST_LANGUAGE = "app_last_language";
    public static final String APP_LAST_UUID = "app_last_uuid";
    /**
     * Only ever written with true, by setDataMoveFinished, so once set, isDataMoveFinished keeps
     * returning true; before that its fallback is false.
     */
    public static final String APP_UPLOAD_DATA_MOVE_FINISHED = "app_upload_data_move_finished";


    /**
     * Backs getSubscribeConfigStatus, whose fallback is 1 rather than 0, so a fresh install reads
     * 1 until setSubscribeConfigStatus stores something else.
     */
    public static final String SUBSCRIBE_CONFIG_STATUS = "subscribe_config_status";
    // 标记app是否第一次启动
    public static final String IS_APP_FIRST_RUN = "is_app_first_run_v2";
    /**
     * This key and IS_SUPPORT_4K_DECODE hold strings, not booleans; their getters turn the string
     * into a three-state Boolean that is null when nothing useful is stored.
     */
    public static final String IS_SUPPORT_4K_EXPORT = "is_support_4k_export";
    public static final String IS_SUPPORT_4K_DECODE = "is_support_4k_decode";
    // 标记app是否需要解压资源
    public static final String IS_APP_NEED__DECOMPRESSSION = "is_app_need__decompresssion";
    /**
     * Holds the string handed to setSubscribeCountryConfigData unchanged; nothing in this class
     * parses it.
     */
    public static final String GOOGLE_SUBSCRIBE_COUNTRY_CONFIG_DATA = "google_subscribe_country_config_data";
    // 临时存储MusicInfo
    private static final String AT_MUSIC_INFO = "at_music_info";

    /**
     * A key inside the SharedPreferences file named by AT_MUSIC_INFO, not inside the "user_info"
     * store that the rest of the class uses.
     */
    private static final String AT_DOWNLOAD_MUSIC = "at_download_music";
    public static final String VIDEO_TITILE = "video_title";
    /**
     * Holds the Gson JSON text of a List<Integer>, written by setAdvanceEditSortList and parsed
     * back by getAdvanceEditSortList.
     */
    public static final String ADVANCE_EDIT_SORT_LIST = "advance_edit_sort_list_new";
    public static final String IS_FIRST_LOAD_FONTCN = "is_first_load_fontcn";
    public static final String IS_FIRST_LOAD_FONTJA = "is_first_load_fontja";
    public static final String IS_FIRST_LOAD_FONTRU = "is_first_load_fontru";
    public static final String IS_FIRST_LOAD_FONTKO = "is_first_load_fontko";
    /**
     * Backs the font colour progress int, whose getter falls back to 1791 when the key is absent.
     */
    public static final String FONT_COLOR_PROGRESS = "fontColorProgress";
    /**
     * Each of these version-code keys backs an int getter and setter pair with fallback 0, so code
     * comparing a fetched version against them sees 0 on a fresh install.
     */
    public static final String THEME_VERCODE = "themeVerCode";
    public static final String PIP_VERCODE = "pipVerCode";
    public static final String STICKER_VERCODE = "stickerVerCode";
    public static final String SOUND_VERCODE = "soundVerCode";
    public static final String FX_VERCODE = "fxVerCode";
    public static final String MUSIC_VERCODE = "musicVerCode";
    public static final String SUBTITLE_VERCODE = "subtitleVerCode";
    public static final String FILTER_VERCODE = "filter_vercode";
    /**
     * Shared by getTransitionVerCode and setTransVerCode even though the two method names differ.
     */
    public static final String TRANSITION_VERCODE = "TRANSITION_VERCODE";
    public static final String HOME_BANNER_CACHECODE = "homeBannerCacheCode";
    public static final String HOME_RECOMMEND_MATERIAL_CACHECODE = "homeRecommendMaterialCacheCode";
    public static final String HOME_APP_AD_ICON_STATUS = "home_app_ad_icon_status";
    public static final String DISCOVER_CACHECODE = "discoverCacheCode";
    public static final String MY_SELF_AD_DATA = "MySelfAdData";
    public static final String MY_SELF_AD_CACHECODE = "MySelfAdCacheCode";
    public static final String FULL_AD_DATA = "full_ad_data";
    public static final String HOME_RECOMMEND_MATERIAL_LIST = "home_recommend_material_list";
    public static final String VIP_POSTER_LIST = "vip_poster_list";
    public static final String VIP_POSTER_CACHECODE = "vipPosterCacheCode";
    public static final String NEW_USER_VIP_POSTER_LIST = "new_user_vip_poster_list";
    /**
     * Paired with the separate literal key "MaterialUnLockedTime"; getMaterialUnLocked needs both
     * to decide its result.
     */
    public static final String MATERIAL_LOCK = "material_lock";

    public static final String LOCAL_FONT_LIST = "local_font_list";
    /**
     * Private keys such as this one can be reached only through the accessor methods of this
     * class.
     */
    private static final String IS_NEW_USER = "is_new_user";
    private static final String MY_VIDEO_DATA_IS_INIT = "my_video_data_is_init";
    public static final String HOMEBANNER_LIST = "homebanner_list";
    /**
     * The getter for this key falls back to true, and the setter maps an int flag to a boolean.
     */
    private static final String CN_USER_FORCE_LOGIN_STATUS = "cn_user_force_login_status_status";
    /**
     * 记录素材是否可以了
     */
    public static final String MATERIAL_AD_WALL = "material_ad_wall";
    /**
     * 存储是否展示广告名称
     */
    public static final String IS_AD_SHOW_NAME = "is_ad_show_name";
    /**
     * Written by setIsSttFunOpen from an int flag, where any nonzero value becomes true.
     */
    public static final String IS_STT_FUN_OPEN = "IS_STT_FUN_OPEN";
    /**
     * 存储是否为广告弹窗
     */
    public static final String IS_AD_URL = "is_ad_url";
    public static final String IS_FIRST_INTO_TRIMQUICK_PAGE = "is_first_into_trimquick_page";
    public static final String IS_FIRST_INTO_EDITOR_PAGE = "is_first_into_editor_page";
    public static final String IS_CLICK_MAIN_EFFECTS = "is_click_main_effects";
    public static final String IS_CLICK_MAIN_SHOOT = "is_click_main_shoot";
    public static final String IS_CLICK_MAIN_FEEDBACK = "is_click_main_feedback";
    public static final String IS_CLICK_MAIN_FAQ = "is_click_main_faq";
    public static final String IS_FIRST_CLICK_EDITOR_TAB = "is_first_click_editor_tab";
    public static final String EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG = "edtior_activity_settings_music_fade_flag";
    public static final String IS_CLICK_VIDEO_SETTING = "is_click_video_setting";
    public static final String FACE_DIALOG_LAST_TAB = "face_dialog_last_tab";
    public static final String IS_CLICK_NEW_INFORMATION = "is_click_new_information";
    public static final String IS_CLICK_STICKER_AD = "is_click_sticker_ad";
    public static final String OPERATION_DIALOG_DATA = "operation_dialog_data";
    public static final String IS_FIRST_SHOW_OPERATION_DIALOG = "is_first_show_operation_dialog";
    /**
     * Used as a prefix: setIsShowOperationDialog and getIsShowOperationDialog append a caller
     * string, so each operation gets its own flag.
     */
    public static final String IS_SHOW_OPERATION_DIALOG = "is_show_operation_dialog";
    /**
     * Holds whatever string setBeforeOperationMad5String receives; this class computes no digest
     * itself.
     */
    public static final String BEFORE_OPERATION_MAD5_STRING = "before_operation_md5_string";
    public static final String OPERATION_CACHE_CODE = "operation_cache_code";
    public static final String OPERATION_LIST = "operation_list";
    public static final String IS_CLICK_EDITOR_SORT = "is_click_editor_sort";
    public static final String SPLASH_DEEPLINK = "splash_deeplink";
    public static final String SPLASH_CACHE_CODE = "splash_cache_code";
    /**
     * SPLASH_SCREEN_TYPE, the implant-ad type and SPLASH_SCREEN_ID back int getters whose fallback
     * is -1, so an unset value can be told apart from a stored 0.
     */
    public static final String SPLASH_SCREEN_TYPE = "splash_screen_type";
    public static final String SPLASH_SCREEN_VALUE = "splash_screen_value";
    public static final String SPLASH_SCREEN_IMAGE_URL = "splash_screen_image_url";
    public static final String SPLASH_SCREEN_IMPLANT_AD_TYPE = "splash_screen_implant_ad_type";
    public static final String SPLASH_SCREEN_ID = "splash_screen_id";
    public static final String IS_CLICK_EDITOR_WATER_MARK = "is_click_editor_water_mark";
    public static final String IS_CLICK_CLIP_ADJUST = "is_click_clip_adjust";
    public static final String DIY_MARK_ADD_FRIST = "diy_mark_add_frist";
    public static final String IS_CLICK_EDITOR_MOSAIC = "is_click_editor_mosaic";
    public static final String IS_CLICK_EDITOR_COVER = "is_click_editor_cover";
    public static final String IS_FIRST_INTO_PROMOTIONS_VIP = "is_first_into_promotions_vip";
    public static final String IS_PROMOTIONS_VIP_OPEN = "is_promotions_vip_open";
    private static final String IS_START_SCREEN_OPEN = "is_start_screen_status";
    private static final String START_SCREEN_CHANNELS = "start_screen_channels";
    private static final String SPLASH_AD_TIMES = "splash_ad_times";
    private static final String SPLASH_AD_DATE = "insert_ad_date";
    private static final String OPEN_DATE = "open_date";
    private static final String OPEN_SPLASH_AD_TIMES = "open_splash_ad_times";
    /**
     * Stored as a boolean that setUserInviteStatus derives from an int, with 0 becoming false and
     * anything else true.
     */
    public static final String USER_INVITE_VIP_OPEN = "user_invite_status";
    public static final String EXCHANGE_CODE_STATUS = "exchange_code_status";
    public static final String GDPR_COUNTRT_CODE = "gdpr_country_code";
    public static final String GDPR_EU_AUTHORIZED = "gdpr_eu_authorized";
    /**
     * Holds a count, not a flag; getRefuseNumber turns it into a boolean by testing whether it is
     * at most zero.
     */
    public static final String GDPR_REFUSE_NUMBER = "gdpr_refuse_number";
    public static final String IS_CLICK_EDITOR_OVERLAY = "is_click_editor_overlay";
    public static final String IS_EXITAPP_CHOPSE_STATUS = "is_exitapp_choose_status";
    public static final String IS_SHOW_AD_TOAST = "is_show_ad_toast";
    public static final String WECHAT_WATERMARK_UNLOCK = "wechat_watermark_unlock";
    /**
     * Holds the millisecond timestamp written alongside WECHAT_WATERMARK_UNLOCK;
     * getWeChatWaterMarkUnLocked measures a three-day window from it.
     */
    public static final String WECHAT_WATERMARK_UNLOCK_TIME = "wechat_watermark_unlock_time";
    public static final String IS_SHOW_MAIN_GUIDE = "is_show_main_guide";
    public static final String FILTER_CATEGORY_LIST = "filter_category_list";
    public static final String FILTE_CATEGORY_CACHE_CODE = "filter_category_cache_code";
    public static final String FILTER_MATERIAL_FIRST_PAGE_LIST = "filter_material_first_page_list";
    public static final String FILTER_CACHE_CODE = "filter_cache";
    /**
     * Stored as a float, although its setter accepts a double.
     */
    public static final String STICKER_CLICK_SUPPORT_ADCHANNELSFLOWVAL = "sticker_click_support_adchannelsflowval";
    public static final String SPLASH_SCREEN_IMAGE_AD = "splash_screen_image_ad";
    public static final String TRANSITION_CACHE_FIRST_PAGE_LIST = "trans_cache_first_page";
    public static final String TRANSITION_CATEGORY_LIST = "transition_category_list";
    public static final String TRANSITION_CATEGORY_CACHE_CODE = "transition_category_cache_code";
    public static final String TRANSITION_CACHE_CODE = "transition_cache_code";
    private static final String IS_FIRST_INIT_HOME_AD = "is_first_init_home_ad";
    private static final String SCREEN_HAS_CUTOUT = "screen_has_cutout";
    /**
     * 是否展示广告名称的内存缓存
     */
    private static Boolean showAdsInToast = null;
    /**
     * 标记app是否第一次启动
     * @param isFirstRun
     */
    public static void setIsAppFirstRun(Boolean isFirstRun) {
        // The literal key equals IS_APP_FIRST_RUN, so this writes the same entry that
        // getIsAppFirstRun reads.
        EnToolMmkv.INSTANCE.set("user_info","is_app_first_run_v2", isFirstRun);
    }
    /**
     * 获取app是否第一次启动
     * @return
     */
    public static Boolean getIsAppFirstRun() {
        // Falls back to true, so a fresh install reports a first run until setIsAppFirstRun(false)
        // is called.
        return EnToolMmkv.INSTANCE.get("user_info", IS_APP_FIRST_RUN, true);
    }

    /**
     * 获取app上一次的版本号
     * @return
     */
    public static int getAppLastVersion() {
        // Stores an int version under the IS_APP_NEED__DECOMPRESSSION key, shared with
        // setAppLastVersion; it returns 0 when nothing has been stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_APP_NEED__DECOMPRESSSION, 0);
    }

    public static void setAppLastVersion(int version) {
        EnToolMmkv.INSTANCE.set("user_info", IS_APP_NEED__DECOMPRESSSION, version);
    }

    public static void setIsFirstRun(Boolean isFirstRun) {
        // The key is IS_FIRST_RUN with the current app version code appended, e.g.
        // "is_first_run120" when the code is 120, so each new version code starts from an absent
        // key and getIsFirstRun returns true again.
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_RUN+DeviceUtil.getCurAppVerCode(), isFirstRun);

    }
    /**
     * 获取app是否第一次启动
     * @param context
     * @return
     */
    public static Boolean getIsFirstRun(Context context) {
        // The context argument is not used; this reads the same version-suffixed key that
        // setIsFirstRun writes and falls back to true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_RUN+DeviceUtil.getCurAppVerCode(), true);
    }

    /**
     * 标记app启动视频名称
     * @param video_title
     */
    public static void setVideoTitle(String video_title) {
        // The literal key equals VIDEO_TITILE, so getVideoTitle reads what this writes.
        EnToolMmkv.INSTANCE.set("user_info","video_title", video_title);

    }
    /**
     * 获取app启动视频名称
     * @return
     */
    public static String getVideoTitle() {
        // Returns an empty string until setVideoTitle has stored a title.
        return EnToolMmkv.INSTANCE.get("user_info", VIDEO_TITILE, "");
    }
    /**
     * 标记app渠道
     * @param adMsg
     */
    public static void setAppAdChannel(String adMsg) {
        EnToolMmkv.INSTANCE.set("user_info", APP_AD_CHANNEL, adMsg);
    }
    /**
     * 获取app渠道
     * @return
     */
    public static String getAppAdChannel() {
        return EnToolMmkv.INSTANCE.get("user_info", APP_AD_CHANNEL, "");
    }

    /**
     * 标记 动态权益 数据
     */
    public static void setSubscribeCountryConfigData(String adMsg) {
        // The string is kept as given; no format is checked when it is written or read.
        EnToolMmkv.INSTANCE.set("user_info", GOOGLE_SUBSCRIBE_COUNTRY_CONFIG_DATA, adMsg);
    }

    /**
     * 获取 动态权益 数据
     */
    public static String getSubscribeCountryConfigData() {
        return EnToolMmkv.INSTANCE.get("user_info", GOOGLE_SUBSCRIBE_COUNTRY_CONFIG_DATA, "");
    }

    /**
     * 记录字体颜色进度
     * @param fontColorProgress
     */
    public static void setFontColorProgress(int fontColorProgress) {
        EnToolMmkv.INSTANCE.set("user_info",FONT_COLOR_PROGRESS, fontColorProgress);

    }

    public static int getFontColorProgress() {
        // Falls back to 1791 when no progress has been saved.
        return EnToolMmkv.INSTANCE.get("user_info", FONT_COLOR_PROGRESS, 1791);
    }

    public static void setIsFirstLoadFontCN(Boolean isFirstLoad) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_LOAD_FONTCN, isFirstLoad);

    }
    public static Boolean getIsFirstLoadFontCN() {
        // Falls back to false, so this flag reads false on a fresh install until
        // setIsFirstLoadFontCN stores a value; the JA, RU and KO pairs below behave the same way.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_LOAD_FONTCN, false);
    }
    public static void setIsFirstLoadFontJA(Boolean isFirstLoad) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_LOAD_FONTJA, isFirstLoad);
    }
    public static Boolean getIsFirstLoadFontJA() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_LOAD_FONTJA, false);
    }
    public static void setIsFirstLoadFontRU(Boolean isFirstLoad) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_LOAD_FONTRU, isFirstLoad);
    }
    public static Boolean getIsFirstLoadFontRU() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_LOAD_FONTRU, false);
    }
    public static void setIsFirstLoadFontKO(Boolean isFirstLoad) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_LOAD_FONTKO, isFirstLoad);
    }
    public static Boolean getIsFirstLoadFontKO() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_LOAD_FONTKO, false);
    }

    /**
     * 标记themeVerCode
     * @param themeVerCode
     */
    public static void setThemeVerCode(int themeVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",THEME_VERCODE, themeVerCode);

    }
    /**
     * 获取themeVerCode
     * @return
     */
    public static int getThemeVerCode() {
        // Each of these version-code getters returns 0 until its setter runs.
        return EnToolMmkv.INSTANCE.get("user_info", THEME_VERCODE, 0);
    }

    /**
     * 标记pipVerCode
     * @param pipVerCode
     */
    public static void setPIPVerCode(int pipVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",PIP_VERCODE, pipVerCode);
    }
    /**
     * 获取pipVerCode
     * @return
     */
    public static int getPIPVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", PIP_VERCODE, 0);
    }


    /**
     * 标记stickerVerCode
     * @param stickerVerCode
     */
    public static void setStickerVerCode(int stickerVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",STICKER_VERCODE, stickerVerCode);
    }
    /**
     * 获取stickerVerCode
     * @return
     */
    public static int getStickerVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", STICKER_VERCODE, 0);
    }

    /**
     * 标记soundVerCode
     * @param soundVerCode
     */
    public static void setSoundVerCode(int soundVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",SOUND_VERCODE, soundVerCode);
    }
    /**
     * 获取soundVerCode
     * @return
     */
    public static int getSoundVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", SOUND_VERCODE, 0);
    }

    /**
     * 标记fxVerCode
     * @param fxVerCode
     */
    public static void setFXVerCode(int fxVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",FX_VERCODE, fxVerCode);
    }
    /**
     * 获取fxVerCode
     * @return
     */
    public static int getFXVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", FX_VERCODE, 0);
    }

    /**
     * 标记musicVerCode
     * @param musicVerCode
     */
    public static void setMusicVerCode(int musicVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",MUSIC_VERCODE, musicVerCode);
    }
    /**
     * 获取musicVerCode
     * @return
     */
    public static int getMusicVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", MUSIC_VERCODE, 0);
    }
    /**
     * 标记字幕字体版本号
     * @param textStyleVerCode
     */
    public static void setSubtitleVerCode(int textStyleVerCode) {
        EnToolMmkv.INSTANCE.set("user_info",SUBTITLE_VERCODE, textStyleVerCode);
    }

    public static int getSubtitleVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", SUBTITLE_VERCODE, 0);
    }

    public static int getFilterVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", FILTER_VERCODE, 0);
    }

    public static void setFilterVerCode(int filterVerCode) {
        // Writes the same FILTER_VERCODE entry that getFilterVerCode reads, with fallback 0.
        EnToolMmkv.INSTANCE.set("user_info",FILTER_VERCODE, filterVerCode);
    }

    public static int getTransitionVerCode() {
        return EnToolMmkv.INSTANCE.get("user_info", TRANSITION_VERCODE, 0);
    }

    public static void setTransVerCode(int transVerCode) {
        // Writes TRANSITION_VERCODE, the key that getTransitionVerCode reads.
        EnToolMmkv.INSTANCE.set("user_info",TRANSITION_VERCODE, transVerCode);
    }

    public static void setHomeBannerCacheCode(int cacheCode) {
        // Home banner cache code, read back by getHomeBannerCacheCode with fallback 0.
        EnToolMmkv.INSTANCE.set("user_info",HOME_BANNER_CACHECODE, cacheCode);

    }

    public static int getHomeBannerCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", HOME_BANNER_CACHECODE, 0);
    }
    public static void setDiscoverCacheCode(int cacheCode) {
        EnToolMmkv.INSTANCE.set("user_info",DISCOVER_CACHECODE, cacheCode);
    }
    public static int getDiscoverCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", DISCOVER_CACHECODE, 0);
    }
    public static void setMySelfAdData(String data) {
        // Stores the ad data string unchanged; getMySelfAdData returns an empty string when it was
        // never set.
        EnToolMmkv.INSTANCE.set("user_info",MY_SELF_AD_DATA, data);
    }
    public static String getMySelfAdData() {
        return EnToolMmkv.INSTANCE.get("user_info", MY_SELF_AD_DATA, "");
    }
    public static void setMySelfAdCacheCode(int cacheCode) {
        EnToolMmkv.INSTANCE.set("user_info",MY_SELF_AD_CACHECODE, cacheCode);
    }
    public static int getMySelfAdCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", MY_SELF_AD_CACHECODE, 0);
    }

    public static void setMaterialUnLocked(Boolean isLock){
        EnToolMmkv.INSTANCE.set("user_info", MATERIAL_LOCK, isLock);
        // The timestamp is rewritten on every call, even when the flag is false, so each call
        // restarts the one-day window that getMaterialUnLocked checks.
        EnToolMmkv.INSTANCE.set("user_info", "MaterialUnLockedTime", System.currentTimeMillis()); //锁定的时间点，后面用来判断多久会解锁
    }
    public static Boolean getMaterialUnLocked()
    {
        Boolean bool = EnToolMmkv.INSTANCE.get("user_info", MATERIAL_LOCK, false);
        // With no timestamp stored, the fallback 0 makes the elapsed time run from the epoch, far
        // beyond one day, so the result is false.
        long MaterialUnLockedTime = EnToolMmkv.INSTANCE.get("user_info", "MaterialUnLockedTime", 0L); //读取锁的了lock，不存在默认0,返回，说没有锁
        // 24 * 60 * 60 * 1000L is 86,400,000 ms. Example: set true at time T; read at T+23h, the
        // elapsed 82,800,000 is under the limit, so true; read at T+25h, 90,000,000 is over it, so
        // false. A stored false gives false at any time.
        return bool && (System.currentTimeMillis() - MaterialUnLockedTime) < 24 * 60 * 60 * 1000L;//解锁还没超过1天，则是解锁状态
    }
    public static void setAddInstall(){
        // Sets the flag and, in the next line, the timestamp together; isAddInstall needs both.
        EnToolMmkv.INSTANCE.set("user_info", "isAdInstall", true); //去广告的状态标记
        EnToolMmkv.INSTANCE.set("user_info", "AdInstallTime", System.currentTimeMillis()); //看广告的下载时间，用来计算广告什么时候过期
    }
    public static boolean isAddInstall()
    {
        boolean bool = EnToolMmkv.INSTANCE.get("user_info", "isAdInstall", false); //如果有去广告的标记
        long appInstallTime = EnToolMmkv.INSTANCE.get("user_info", "AdInstallTime", 0L); //读取锁的了lock，不存在默认0,返回，说没有锁
        // Same one-day test as getMaterialUnLocked: true only when the flag is set and fewer than
        // 86,400,000 ms have passed since setAddInstall.
        return bool && (System.currentTimeMillis() - appInstallTime) < 24 * 60 * 60 * 1000L; //还没超过1天，都是有效的
    }
    public static boolean isRemoveWater()
    {
        boolean isRemoveWater = false;
        // Reads the timestamp that setAddInstall writes, with 0 as the fallback.
        long appInstallTime = EnToolMmkv.INSTANCE.get("user_info", "AdInstallTime", 0); //读取锁的了lock，不存在默认0,返回，说没有锁
        if(appInstallTime==0)
        {
            // Reached only while no timestamp has been stored, i.e. before setAddInstall has ever
            // run; afterwards this method returns false however much time has passed, unlike the
            // one-day window in isAddInstall.
            isRemoveWater = true;
        }
        return isRemoveWater;
    }
    public static void setMarkRemoveShowed(boolean showed) {
        EnToolMmkv.INSTANCE.set("user_info", "isMarkRemove", showed);
    }
    public static boolean isMarkRemoveShowed() {
        // Falls back to false until setMarkRemoveShowed stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", "isMarkRemove",false);
    }
    //是否是新用户
    public static void setNewUser(Boolean is_new_user)
    {
        EnToolMmkv.INSTANCE.set("user_info", IS_NEW_USER, is_new_user);
    }
    public static Boolean getNewUser()
    {
        // Falls back to false, so new-user status must be written explicitly by setNewUser.
        return EnToolMmkv.INSTANCE.get("user_info", IS_NEW_USER, false);
    }
    //个人页我的视频页面的是否初始化过数据
    public static void setMyVideoDataIsInit(Boolean is_init)
    {
        EnToolMmkv.INSTANCE.set("user_info", MY_VIDEO_DATA_IS_INIT, is_init);
    }
    public static Boolean getMyVideoDataIsInit()
    {
        // False until setMyVideoDataIsInit(true) is called.
        return EnToolMmkv.INSTANCE.get("user_info", MY_VIDEO_DATA_IS_INIT, false);
    }
    //本地已经下载的字体列表
    public static void setLocalFontList(String fontList){
        // Stores the font list string as given; its format is chosen by the caller.
        EnToolMmkv.INSTANCE.set("user_info", LOCAL_FONT_LIST, fontList);
    }
    public static String getLocalFontList()
    {
        return EnToolMmkv.INSTANCE.get("user_info", LOCAL_FONT_LIST, "");
    }
    //首页的轮播图的数据列表
    public static void setHomeBannerList(String listJson){
        // The banner list is kept as raw JSON text; getHomeBannerList returns an empty string when
        // nothing was stored.
        EnToolMmkv.INSTANCE.set("user_info", HOMEBANNER_LIST, listJson);
    }
    public static String getHomeBannerList(){
        return EnToolMmkv.INSTANCE.get("user_info", HOMEBANNER_LIST, "");
    }
    public static Boolean getMaterialAdWallLocked() {
        Boolean bool = EnToolMmkv.INSTANCE.get("user_info", MATERIAL_AD_WALL, false);
        long MaterialUnLockedTime = EnToolMmkv.INSTANCE.get("user_info", "MaterialAdWallLockedTime", 0L); //读取锁的了lock，不存在默认0,返回，说没有锁
        // Same 86,400,000 ms window as getMaterialUnLocked, measured from the time
        // setMaterialAdWallLocked was last called.
        return bool && (System.currentTimeMillis() - MaterialUnLockedTime) < 24 * 60 * 60 * 1000L;//解锁还没超过1天，则是解锁状态
    }

    public static void setMaterialAdWallLocked(Boolean isLock) {
        EnToolMmkv.INSTANCE.set("user_info", MATERIAL_AD_WALL, isLock);
        // The timestamp is written on every call, with either flag value, restarting the one-day
        // window.
        EnToolMmkv.INSTANCE.set("user_info", "MaterialAdWallLockedTime", System.currentTimeMillis()); //锁定的时间点，后面用来判断多久会解锁

    }
    /**
     * 判断是否点击过编辑界面的设置
     * @param flag
     */
    public static void setIsClickVideoSetting(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_VIDEO_SETTING, flag);
    }
    public static Boolean getIsClickVideoSetting() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_VIDEO_SETTING, false);
    }
    /**
     * 判断是否第一次进入快速裁剪界面
     */
    public static Boolean getIsFirstIntoTrimQucikPage() {
        // True until setIsFirstIntoTrimQucikPage(false) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_INTO_TRIMQUICK_PAGE, true);
    }
    public static void setIsFirstIntoTrimQucikPage(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_INTO_TRIMQUICK_PAGE, flag);
    }
    /**
     * 判断是否第一次进入编辑界面
     */
    public static Boolean getIsFirstIntoEditorPage() {
        // True until setIsFirstIntoEditorPage(false) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_INTO_EDITOR_PAGE, true);
    }
    public static void setIsFirstIntoEditorPage(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_INTO_EDITOR_PAGE, flag);
    }
    /**
     * 判断是否点击过编辑tab
     */
    public static Boolean getIsClickEditorTab() {
        // Reads IS_FIRST_CLICK_EDITOR_TAB with fallback false, so it reports "not clicked" until
        // setIsClickEditorTab(true) runs.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_CLICK_EDITOR_TAB, false);
    }
    public static void setIsClickEditorTab(Boolean flag){
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_CLICK_EDITOR_TAB, flag);
    }

    /**
     * 存储是否为广告弹窗
     * @param adUrl
     */
    public static void setIsAdUrl(Boolean adUrl) {
        EnToolMmkv.INSTANCE.set("user_info", IS_AD_URL, adUrl);
    }
    /**
     * 存储是否为广告弹窗
     * @return
     */
    public static Boolean getIsAdUrl() {
        // False until setIsAdUrl stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", IS_AD_URL, false);
    }
    /**
     * 存储是否展示广告名称
     * @param isShow
     */
    public static void setIsShowAdName(Boolean isShow) {
        // The cache is updated before the store, so a following getIsShowAdName returns the new
        // value without reading the store.
        showAdsInToast = isShow;
        EnToolMmkv.INSTANCE.set("user_info", IS_AD_SHOW_NAME, isShow);
    }
    /**
     * 获取是否展示广告名称
     * @return
     */
    public static Boolean getIsShowAdName() {
        // Only the first call reads the store; a value written to IS_AD_SHOW_NAME other than
        // through setIsShowAdName is not seen while this static field holds a value.
        if (showAdsInToast == null) {
            showAdsInToast = EnToolMmkv.INSTANCE.get("user_info", IS_AD_SHOW_NAME, false);
        }
        return showAdsInToast;
    }
    /**
     *
     * 音频淡入淡出的控制标记位：true：则淡入淡出 false：不淡入淡出
     * @param isOn
     */
    public static void setEditorActivitySettingsMusicFadeStatus(boolean isOn) {
        EnToolMmkv.INSTANCE.set("user_info",EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, isOn);
    }
    public static boolean getEditorActivitySettingsMusicFadeStatus() {
        // Falls back to true, so fading is on until
        // setEditorActivitySettingsMusicFadeStatus(false) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, true);
    }
    /**
     * dialog最后一次显示的tab
     * @param tab_index
     */
    public static void setFaceDialogLastTab(int tab_index) {
        EnToolMmkv.INSTANCE.set("user_info", FACE_DIALOG_LAST_TAB, tab_index);
    }
    public static int getFaceDialogLastTab() {
        // Returns tab 0 when no tab index has been saved.
        return EnToolMmkv.INSTANCE.get("user_info", FACE_DIALOG_LAST_TAB, 0);
    }
    /**
     *
     * 标记是否显示运营弹窗
     * @param operationStr
     * @param isShowDialog
     */
    public static void setIsShowOperationDialog(String operationStr, Boolean isShowDialog) {
        // The key is the prefix plus operationStr, e.g. "is_show_operation_dialogA1" for "A1"; a
        // null operationStr appends "null" through string concatenation.
        EnToolMmkv.INSTANCE.set("user_info",IS_SHOW_OPERATION_DIALOG + operationStr, isShowDialog);
    }
    public static Boolean getIsShowOperationDialog(String operationStr) {
        // Returns true for any operation string that has never been marked.
        return EnToolMmkv.INSTANCE.get("user_info", IS_SHOW_OPERATION_DIALOG + operationStr, true);
    }

    /**
     *
     * 标记是否第一次显示运营弹窗
     * @param isShowDialog
     */
    public static void setIsFirstShowOperationDialog(Boolean isShowDialog) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_SHOW_OPERATION_DIALOG, isShowDialog);
    }
    public static Boolean getIsFirstShowOperationDialog() {
        // True until setIsFirstShowOperationDialog stores false.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_SHOW_OPERATION_DIALOG, true);
    }

    /**
     *
     * 记录运营主题缓存码
     * @param verCode
     */
    public static void setOperationCacheCode(int verCode) {
        // Writes OPERATION_CACHE_CODE, the same key that getOperationThemeCacheCode reads despite
        // the different name.
        EnToolMmkv.INSTANCE.set("user_info",OPERATION_CACHE_CODE, verCode);
    }
    public static int getOperationThemeCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", OPERATION_CACHE_CODE, 0);
    }

    /**
     *
     * 设置运营弹窗数据
     * @param listJson
     */
    public static void setOperationDialogData(String listJson) {
        // The dialog data is stored as raw JSON text, unparsed.
        EnToolMmkv.INSTANCE.set("user_info",OPERATION_DIALOG_DATA, listJson);
    }
    public static String getOperationDialogData() {
        return EnToolMmkv.INSTANCE.get("user_info", OPERATION_DIALOG_DATA, "");
    }

    public static void setOperationList(String listJson) {
        EnToolMmkv.INSTANCE.set("user_info", OPERATION_LIST, listJson);
    }

    public static String getOperationList() {
        return EnToolMmkv.INSTANCE.get("user_info", OPERATION_LIST, "");
    }
    /**
     *
     * 记录之前运营数据的md5
     * @param md5_str
     */
    public static void setBeforeOperationMad5String(String md5_str) {
        EnToolMmkv.INSTANCE.set("user_info", BEFORE_OPERATION_MAD5_STRING, md5_str);
    }
    public static String getBeforeOperationMad5String() {
        return EnToolMmkv.INSTANCE.get("user_info", BEFORE_OPERATION_MAD5_STRING, "");
    }

    public static void setStickerClickSupportAdChannelsFlowVal(double val) {
        // The cast narrows to float, so a value such as 0.1 is stored as the nearest float, not
        // the exact double.
        EnToolMmkv.INSTANCE.set("user_info",STICKER_CLICK_SUPPORT_ADCHANNELSFLOWVAL, (float) val);
    }
    public static float getStickerClickSupportAdChannelsFlowVal() {
        // Falls back to 50f when no value has been stored.
        return EnToolMmkv.INSTANCE.get("user_info", STICKER_CLICK_SUPPORT_ADCHANNELSFLOWVAL, 50f);
    }
    /**
     * 
     * 记录 贴纸界面的点击次数
     */
    public static final String STICKER_CLICK_NUMBER = "sticker_click_number";

    public static void setStickerClickNumber() {
        // Reads the current count, with 0 when absent, so the first call stores 1.
        int number = EnToolMmkv.INSTANCE.get("user_info", STICKER_CLICK_NUMBER, 0);
        // Example: a stored count of 4 becomes 5; at Integer.MAX_VALUE the increment wraps to
        // Integer.MIN_VALUE.
        number++;
        EnToolMmkv.INSTANCE.set("user_info",STICKER_CLICK_NUMBER, number);
    }
    public static int getStickerClickNumber() {
        return EnToolMmkv.INSTANCE.get("user_info", STICKER_CLICK_NUMBER, 0);
    }
    /**
     * 判断效果是否点击过
     * @param flag
     */
    public static void setIsClickMainEffects(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_MAIN_EFFECTS, flag);
    }
    public static Boolean getIsClickMainEffects() {
        // Each of these clicked-once getters falls back to false until its setter stores true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_MAIN_EFFECTS, false);
    }
    /**
     * 判断拍摄是否点击过
     * @param flag
     */
    public static void setIsClickMainShoot(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_MAIN_SHOOT, flag);
    }
    public static Boolean getIsClickMainShoot() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_MAIN_SHOOT, false);
    }
    /**
     * 判断反馈是否点击过
     * @param flag
     */
    public static void setIsClickNewMarkFeedBack(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_MAIN_FEEDBACK, flag);
    }
    public static Boolean getIsClickNewMarkFeedBack() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_MAIN_FEEDBACK, false);
    }
    /**
     * 判断faq是否点击过
     * @param flag
     */
    public static void setIsClickNewMarkFAQ(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_MAIN_FAQ, flag);
    }
    public static Boolean getIsClickNewMarkFAQ() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_MAIN_FAQ, false);
    }
    /**
     * 判断编辑排序是否点击过
     * @param flag
     */
    public static void setIsClickEditorSort(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_EDITOR_SORT, flag);
    }
    public static Boolean getIsClickEditorSort() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_EDITOR_SORT, false);
    }

    /**
     * 设置 splash 广告管理列表上的缓存码
     */
    public static void setSplashCacheCode(int verCode) {
        EnToolMmkv.INSTANCE.set("user_info", SPLASH_CACHE_CODE, verCode);
    }
    public static int getSplashCacheCode() {
        // Splash cache code, fallback 0 until setSplashCacheCode runs.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_CACHE_CODE, 0);
    }

    /**
     * 设置启动页广告数据类型
     */
    public static void setSplashDataType(int data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_TYPE, data);
    }
    public static int getSplashDataType() {
        // -1 is returned when no type was stored.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_TYPE, -1);
    }
    /**
     * 设置启动页广告数据链接
     */
    public static void setSplashDataValue(String data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_VALUE, data);
    }
    public static String getSplashDataValue() {
        // Empty string until setSplashDataValue stores a link.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_VALUE, "");
    }
    /**
     * 设置启动页广告图片链接
     */
    public static void setSplashDataImageUrl(String data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_IMAGE_URL, data);
    }
    public static String getSplashDataImageUrl() {
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_IMAGE_URL, "");
    }

    /**
     * 记录植入广告
     */
    public static void setSplashImplantAd(int data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_IMPLANT_AD_TYPE, data);
    }

    public static int getSplashImplantAd() {
        // -1 when no implant-ad type has been recorded.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_IMPLANT_AD_TYPE, -1);
    }

    /**
     * 记录启动页的id
     */
    public static void setSplashId(int data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_ID, data);
    }
    public static int getSplashId() {
        // -1 when no splash id has been recorded.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_ID, -1);
    }

    /**
     * 判断片段调节是否点击过
     * @param flag
     */
    public static void setIsClickClipAdjust(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_CLICK_CLIP_ADJUST, flag);
    }
    public static Boolean getIsClickClipAdjust() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_CLIP_ADJUST, false);
    }
    /**
     * diy水印首批添加
     * @param flag
     */
    public static void setIsFirstAddMark(Boolean flag){
        EnToolMmkv.INSTANCE.set("user_info",DIY_MARK_ADD_FRIST, flag);
    }
    public static Boolean getIsFirstAddMark() {
        // Falls back to true, unlike the clicked-once flags around it.
        return EnToolMmkv.INSTANCE.get("user_info", DIY_MARK_ADD_FRIST, true);
    }

    /**
     * 保存顺序
     * @param datalist
     */
    public static void setAdvanceEditSortList(List<Integer> datalist) {
        Gson gson  = new Gson();
        // Gson writes the list as a JSON array such as [3,1,2]; a null list is written as the text
        // "null".
        String strJson = gson.toJson(datalist);
        EnToolMmkv.INSTANCE.set("user_info",ADVANCE_EDIT_SORT_LIST, strJson);

    }
    public static List<Integer> getAdvanceEditSortList() {
        List<Integer> datalist = new ArrayList<>();
        String strJson = EnToolMmkv.INSTANCE.get("user_info", ADVANCE_EDIT_SORT_LIST, "");
        // An unset or empty value returns a new empty ArrayList rather than null.
        if (TextUtils.isEmpty(strJson)){
            return datalist;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the List<Integer> element type so Gson builds Integer
        // elements; stored text "null" yields null, and malformed JSON makes Gson throw, which is
        // not caught here.
        datalist  = gson.fromJson(strJson, new TypeToken<List<Integer>>() {}.getType());
        return datalist;

    }

    /**
     * 片段是否点击过水印
     * @param flag
     */
    public static void setIsClickEditorWaterMark(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_EDITOR_WATER_MARK, flag);
    }

    public static Boolean getIsClickEditorWaterMark() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_EDITOR_WATER_MARK, false);
    }
    /**
     * 是否点击过编辑马赛克
     * @param flag
     */
    public static void setIsClickEditorMosaic(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_EDITOR_MOSAIC, flag);
    }
    public static Boolean getIsClickEditorMosaic() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_EDITOR_MOSAIC, false);
    }
    /**
     * 是否点击编辑封面
     * @param flag
     */
    public static void setIsClickEditorCover(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_CLICK_EDITOR_COVER, flag);
    }
    public static Boolean getIsClickEditorCover() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_EDITOR_COVER, false);
    }
    /**
     * 当前版本是否第一次进入vip优化界面
     */
    public static Boolean getIsFirstIntoPromotionsVip() {
        // Uses a version-suffixed key like getIsFirstRun, so each new app version code starts
        // again from true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_INTO_PROMOTIONS_VIP + DeviceUtil.getCurAppVerCode(), true);
    }

    public static void setIsFirstIntoPromotionsVip(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info",IS_FIRST_INTO_PROMOTIONS_VIP + DeviceUtil.getCurAppVerCode(), flag);
    }
    /**
     * vip优化活动是否开启
     */
    public static Boolean getIsPromotionsVipOpen() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_PROMOTIONS_VIP_OPEN, false);
    }
    public static void setIsPromotionsVipOpen(int flag) {
        // Any nonzero flag stores true: 1 or 2 give true, only 0 gives false; the getter falls
        // back to false.
        EnToolMmkv.INSTANCE.set("user_info",IS_PROMOTIONS_VIP_OPEN, flag==0?false:true);
    }
    /**
     * 启动页是否开启
     */
    public static Boolean getIsStartScreenOpen() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_START_SCREEN_OPEN, false);
    }
    public static void setIsStartScreenOpen(int flag) {
        // Same int-to-boolean mapping as setIsPromotionsVipOpen; getIsStartScreenOpen falls back
        // to false.
        EnToolMmkv.INSTANCE.set("user_info",IS_START_SCREEN_OPEN, flag==0?false:true);
    }
    /**
     * 记录每次进来 start_screen_channels里面的 splash_ad_times
     */
    public static int getSplashAdTime(){
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_AD_TIMES, 0);
    }
    public static void setSplashAdTime(int splashadtimes){
        // Stores the count as given; getSplashAdTime returns 0 before the first write.
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_AD_TIMES, splashadtimes);
    }
    /**
     * 记录start_screen_channels 存的当前渠道和对应的渠道频率
     */
    public static String getStartScreenChannels(){
        return EnToolMmkv.INSTANCE.get("user_info", START_SCREEN_CHANNELS, "");
    }
    public static void setStartScreenChannels(String startScreenChannels){
        EnToolMmkv.INSTANCE.set("user_info",START_SCREEN_CHANNELS, startScreenChannels);
    }
    /**
     * open 日期，当前时间，方便和当前数据做对比
     */
    public static String getOpenSplashAdDate(){
        return EnToolMmkv.INSTANCE.get("user_info", OPEN_DATE, "");
    }
    public static void setOpenSplashAdDate(String data){
        // The date is kept as an opaque string; any comparison with the current date happens in
        // callers.
        EnToolMmkv.INSTANCE.set("user_info",OPEN_DATE, data);
    }

    /**
     * 当前打开了多少次,方便和当前应用过次数做对比
     */
    public static int getSplashOpenTimes(){
        return EnToolMmkv.INSTANCE.get("user_info", OPEN_SPLASH_AD_TIMES, 0);
    }
    public static void setSplashOpenTimes(int showsplashadtimes){
        // getSplashOpenTimes returns 0 before this is first called.
        EnToolMmkv.INSTANCE.set("user_info",OPEN_SPLASH_AD_TIMES, showsplashadtimes);
    }
    /**
     * 返回邀请用户vip活动是否开启
     */
    public static Boolean getUserInviteStatus(){
        return EnToolMmkv.INSTANCE.get("user_info", USER_INVITE_VIP_OPEN, false);
    }
    public static void setUserInviteStatus(int flag){
        EnToolMmkv.INSTANCE.set("user_info",USER_INVITE_VIP_OPEN, flag==0?false:true);
    }
    /**
     * 返回用户是否是兑换券试用用户
     */
    public static Boolean getExchangeCodeStatus(){
        return EnToolMmkv.INSTANCE.get("user_info", EXCHANGE_CODE_STATUS, false);
    }
    public static void setExchangeCodeStatus(int flag){
        // 0 stores false, anything else true; getExchangeCodeStatus falls back to false.
        EnToolMmkv.INSTANCE.set("user_info",EXCHANGE_CODE_STATUS, flag==0?false:true);
    }
    public static String getCountryCode() {
        // Empty string until setCountryCode stores a code.
        return EnToolMmkv.INSTANCE.get("user_info", GDPR_COUNTRT_CODE, "");
    }

    public static void setCountryCode(String code) {
        EnToolMmkv.INSTANCE.set("user_info",GDPR_COUNTRT_CODE,code);
    }

    /**
     * 首页 app 广告位 icon 展示状态
     */
    public static Boolean getAppAdIconStatus(){
        return EnToolMmkv.INSTANCE.get("user_info", HOME_APP_AD_ICON_STATUS, false);
    }

    public static void setAppAdIconStatus(int flag){
        // Any nonzero flag enables the icon status; the getter falls back to false.
        EnToolMmkv.INSTANCE.set("user_info",HOME_APP_AD_ICON_STATUS, flag==0?false:true);
    }
    /**
     * 是否展示跳出推荐
     */
    public static Boolean getIsExitappChooseStatus(){
        return EnToolMmkv.INSTANCE.get("user_info", IS_EXITAPP_CHOPSE_STATUS, false);
    }

    public static void setIsExitappChooseStatus(int flag){
        EnToolMmkv.INSTANCE.set("user_info",IS_EXITAPP_CHOPSE_STATUS, flag==0?false:true);
    }

    /**
     * 订阅配置状态
     */
    public static int getSubscribeConfigStatus(){
        // Falls back to 1, the only int getter in this group whose default is not 0.
        return EnToolMmkv.INSTANCE.get("user_info", SUBSCRIBE_CONFIG_STATUS, 1);
    }
    public static void setSubscribeConfigStatus(int flag){
        EnToolMmkv.INSTANCE.set("user_info",SUBSCRIBE_CONFIG_STATUS, flag);
    }
    public static boolean getEUAuthorized(){
        return EnToolMmkv.INSTANCE.get("user_info", GDPR_EU_AUTHORIZED, false);
    }
    public static void setEUAuthorized(boolean bool){
        EnToolMmkv.INSTANCE.set("user_info",GDPR_EU_AUTHORIZED, bool);
    }
    /**
     * 是否没有拒绝过个性化广告
     * @return
     */
    public static boolean getRefuseNumber(){
        // True while the stored count is at most 0; the fallback 0 gives true on a fresh install,
        // and after setRefuseNumber(1) it returns false.
        return EnToolMmkv.INSTANCE.get("user_info", GDPR_REFUSE_NUMBER, 0)<=0;
    }
    /**
     * 设置拒绝个性化广告的次数
     */
    public static void setRefuseNumber(int number){
        EnToolMmkv.INSTANCE.set("user_info",GDPR_REFUSE_NUMBER, number);
    }
    /**
     * 设置首页开始页的火热分类列表
     * @param listJson
     */

    public static void setHomeRecommendMaterialList(String listJson){
        // The list is stored as raw JSON text; getHomeRecommendMaterialList returns an empty
        // string when unset.
        EnToolMmkv.INSTANCE.set("user_info", HOME_RECOMMEND_MATERIAL_LIST, listJson);
    }

    /**
     * 获取首页开始页的全部列表和更多列表的数据history
     * @return
     */

    public static String getHomeRecommendMaterialList(){
        return EnToolMmkv.INSTANCE.get("user_info", HOME_RECOMMEND_MATERIAL_LIST, "");
    }

    /**
     * 首页动态素材的缓存xi
     * @param cacheCode
     */
    public static void setHomeRecommendMaterialCacheCode(int cacheCode) {
        EnToolMmkv.INSTANCE.set("user_info",HOME_RECOMMEND_MATERIAL_CACHECODE, cacheCode);
    }

    /**
     * 首页动态素材的缓存xi
     */
    public static int getHomeRecommendMaterialCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", HOME_RECOMMEND_MATERIAL_CACHECODE, 0);
    }

    public static boolean getIsShowMainGuide() {
        // Falls back to true, so the guide shows until setIsShowMainGuide(false) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_SHOW_MAIN_GUIDE, true);
    }

    public static void setIsShowMainGuide(boolean bool) {
        EnToolMmkv.INSTANCE.set("user_info",IS_SHOW_MAIN_GUIDE, bool);
    }

    /**
     * 处理素材封面的
     * @param history
     */
    public static void setVipPosterList(String history){
        EnToolMmkv.INSTANCE.set("user_info", VIP_POSTER_LIST, history);
    }

    public static String getVipPosterList(){
        return EnToolMmkv.INSTANCE.get("user_info", VIP_POSTER_LIST, "");
    }

    /**
     * 首页素材封面的缓存xi
     * @param musicVerCode
     */
    public static void setVipPosterCacheCode(int musicVerCode) {
        // Despite the parameter name, this stores the VIP poster cache code under
        // VIP_POSTER_CACHECODE.
        EnToolMmkv.INSTANCE.set("user_info",VIP_POSTER_CACHECODE, musicVerCode);
    }

    /**
     * 首页素材封面的缓存xi
     */
    public static int getVipPosterCacheCode() {
        return EnToolMmkv.INSTANCE.get("user_info", VIP_POSTER_CACHECODE, 0);
    }

    /**
     * 处理新用户素材的封面
     * @param history
     */
    public static void setNewUserVipPosterList(String history){
        EnToolMmkv.INSTANCE.set("user_info", NEW_USER_VIP_POSTER_LIST, history);
    }

    public static String getNewUserVipPosterList(){
        return EnToolMmkv.INSTANCE.get("user_info", NEW_USER_VIP_POSTER_LIST, "");
    }

    public static final String WX_IS_PAYDE = "wx_id_payed";
    /**
     * wx支付的状态
     * @param isLock
     */
    public static void setIsWxpayed(Boolean isLock) {
        EnToolMmkv.INSTANCE.set("user_info", WX_IS_PAYDE, isLock);
    }
    public static boolean getIsWxpayed()
    {
        // False until setIsWxpayed stores true.
        return EnToolMmkv.INSTANCE.get("user_info", WX_IS_PAYDE, false);
    }

    public static final String WX_PAY_PRICE = "wx_pay_price";
    /**
     * 记录支付的价格
     * @param price
     */
    public static void setWxpayPrice(String price){
        EnToolMmkv.INSTANCE.set("user_info", WX_PAY_PRICE, price);
    }
    public static String getWxpayPrice()
    {
        // Returns the string "25.00" when no price has been stored.
        return EnToolMmkv.INSTANCE.get("user_info", WX_PAY_PRICE, "25.00");
    }

    public static final String WX_PAY_OPEN = "wx_pay_open";
    /**
     * 记录是否开通微信支付
     * @param opne
     */
    public static void setWxpayOpen(int opne){
        // Stores the raw int; only getWxpayOpen converts it to a boolean.
        EnToolMmkv.INSTANCE.set("user_info", WX_PAY_OPEN, opne);
    }
    public static boolean getWxpayOpen()
    {
        // True only when the stored value is exactly 1, so 2 reads as false, unlike the setters
        // that map any nonzero int to true.
        return EnToolMmkv.INSTANCE.get("user_info", WX_PAY_OPEN, 0) == 1;
    }
    public static final String WX_PAY_OUTTRADENO = "wx_pay_outtradeno";
    /**
     * 记录微信支付订单号
     * @param outTradeNo
     */
    public static void setWxpayOutTradeNo(String outTradeNo){
        EnToolMmkv.INSTANCE.set("user_info", WX_PAY_OUTTRADENO, outTradeNo);
    }
    public static String getWxpayOutTradeNo()
    {
        return EnToolMmkv.INSTANCE.get("user_info", WX_PAY_OUTTRADENO, "");
    }
    public static final String WX_PAY_STATE = "wx_pay_state";
    /**
     * 微信支付状态
     * @param state
     */
    public static void setWxpayState(int state){
        EnToolMmkv.INSTANCE.set("user_info", WX_PAY_STATE, state);
    }
    public static int getWxpayState()
    {
        // Payment state falls back to 0 when nothing is stored.
        return EnToolMmkv.INSTANCE.get("user_info", WX_PAY_STATE, 0);
    }
    public static final String WX_OPEN_ID = "wx_open_id";
    /**
     * 缓存微信授权后得到的openId
     * @param openId
     */
    public static void setWxOpenId(String openId){
        EnToolMmkv.INSTANCE.set("user_info",WX_OPEN_ID, openId);
    }
    public static String getWxOpenId()
    {
        // Empty string until setWxOpenId stores an id.
        return EnToolMmkv.INSTANCE.get("user_info", WX_OPEN_ID, "");
    }
    public static final String WX_ACCESS_TOKEN = "wx_access_token";
    /**
     * 缓存微信授权后accessToken
     * @param access_token
     */
    public static void setWxAccessToken(String access_token){
        EnToolMmkv.INSTANCE.set("user_info",WX_ACCESS_TOKEN, access_token);
    }
    public static String getWxAccessToken()
    {
        // Tokens are stored as plain strings in the same "user_info" store as every other value
        // here.
        return EnToolMmkv.INSTANCE.get("user_info", WX_ACCESS_TOKEN, "");
    }
    public static final String WX_REFRESH_TOKEN = "wx_refresh_token";
    /**
     * 缓存微信授权后refresherToken
     * @param refresh_token
     */
    public static void setWxRefreshToken(String refresh_token){
        EnToolMmkv.INSTANCE.set("user_info",WX_REFRESH_TOKEN, refresh_token);
    }
    public static String getWxRefreshToken()
    {
        return EnToolMmkv.INSTANCE.get("user_info", WX_REFRESH_TOKEN, "");
    }

    public static final String ALIPAY_OUT_TRADE_NO = "alipay_out_trade_no";
    /**
     * 记录订单号
     * @param out_trade_no
     */
    public static void setAlipayOutTradeNo(String out_trade_no){
        EnToolMmkv.INSTANCE.set("user_info",ALIPAY_OUT_TRADE_NO, out_trade_no);
    }
    public static String getAlipayOutTradeNo()
    {
        return EnToolMmkv.INSTANCE.get("user_info", ALIPAY_OUT_TRADE_NO, "");
    }


    public static final String ALIPAY_PAY_FINISH = "alipay_pay_finish";
    /**
     * 记录支付宝支付是否完成
     * @param isFinish
     */
    public static void setAlipayPayFinish(Boolean isFinish){
        EnToolMmkv.INSTANCE.set("user_info",ALIPAY_PAY_FINISH, isFinish);
    }
    public static boolean getAlipayPayFinish()
    {
        // False until setAlipayPayFinish stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", ALIPAY_PAY_FINISH, false);
    }

    public static final String ALIPAY_PAY_SUCCESS = "alipay_pay_success";
    /**
     * 记录支付宝支付是否成功
     * @param isSuccess
     */
    public static void setAlipayPaySuccess(Boolean isSuccess){
        EnToolMmkv.INSTANCE.set("user_info",ALIPAY_PAY_SUCCESS, isSuccess);
    }
    public static boolean getAlipayPaySuccess()
    {
        // False until setAlipayPaySuccess stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", ALIPAY_PAY_SUCCESS, false);
    }

    public static final String VIP_PAY_OPEN_ID = "vip_pay_open_id";
    /**
     * 缓存支付vip后得到的openid
     * @param openId
     */
    public static void setVIPPayOpenId(String openId){
        EnToolMmkv.INSTANCE.set("user_info",VIP_PAY_OPEN_ID, openId);
    }
    public static String getVIPPayOpenId()
    {
        return EnToolMmkv.INSTANCE.get("user_info", VIP_PAY_OPEN_ID, "");
    }

    /**
     * 记录价格
     * @param vip_key
     * @param price
     */
    public static void setVipPrice(String vip_key,String price){
        // The key comes from the caller and shares the "user_info" namespace, so a key equal to
        // any constant in this class would overwrite that entry.
        EnToolMmkv.INSTANCE.set("user_info",vip_key, price);
    }
    public static String getVipPrice(String vip_key,String default_price)
    {
        // default_price is handed through as the fallback, so the caller decides what an unset
        // price reads as.
        return EnToolMmkv.INSTANCE.get("user_info", vip_key, default_price);
    }

    /**
     * 存储订单号
     * @param trade_no_key
     * @param out_trade_no
     */
    public static void setOutTradeNo(String trade_no_key,String out_trade_no){
        // Caller-supplied key in the shared namespace; getOutTradeNo returns an empty string for a
        // key never written.
        EnToolMmkv.INSTANCE.set("user_info",trade_no_key, out_trade_no);
    }
    public static String getOutTradeNo(String trade_no_key)
    {
        return EnToolMmkv.INSTANCE.get("user_info", trade_no_key, "");
    }

    /**
     * 存储支付结果是否完成
     * @param pay_finish_key
     * @param isFinish
     */
    public static void setPayFinish(String pay_finish_key,Boolean isFinish){
        EnToolMmkv.INSTANCE.set("user_info",pay_finish_key, isFinish);
    }
    public static boolean getPayFinish(String pay_finish_key)
    {
        // False for any key that was never written by setPayFinish.
        return EnToolMmkv.INSTANCE.get("user_info", pay_finish_key, false);
    }
    /**
     * 记录中国区订阅支付的openId
     */
    public static final String CN_VIP_SUB_PAY_OPENID = "cn_vip_sub_pay_openid";
    public static void setOpenId(String openId) {
        EnToolMmkv.INSTANCE.set("user_info",CN_VIP_SUB_PAY_OPENID,openId);
    }

    public static String getOpenId() {
        // Empty string until setOpenId stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", CN_VIP_SUB_PAY_OPENID, "");
    }


    /**
     * 记录中国区订阅支付的payDate
     */
    public static final String CN_VIP_SUB_PAY_DATE = "cn_vip_sub_pay_date";
    public static void setPayDate(String payDate) {
        EnToolMmkv.INSTANCE.set("user_info",CN_VIP_SUB_PAY_DATE,payDate);
    }

    public static String getPayDate() {
        return EnToolMmkv.INSTANCE.get("user_info", CN_VIP_SUB_PAY_DATE, "");
    }

    /**
     * 记录payType
     */
    public static final String CN_VIP_SUB_PAY_TYPE = "cn_vip_sub_pay_type";
    public static void setPayType(String payType) {
        EnToolMmkv.INSTANCE.set("user_info", CN_VIP_SUB_PAY_TYPE,payType);
    }

    public static String getPayType() {
        // Falls back to the string "0", not an empty string.
        return EnToolMmkv.INSTANCE.get("user_info", CN_VIP_SUB_PAY_TYPE, "0");
    }


    /**
     *记录是否支付成功
     * @param purchase_success_key
     * @param isSuccess
     */
    public static void setPurchaseSuccess(String purchase_success_key,Boolean isSuccess){
        EnToolMmkv.INSTANCE.set("user_info",purchase_success_key,isSuccess);
    }
    public static boolean getPurchaseSuccess(String purchase_success_key)
    {
        // False for any key not yet written by setPurchaseSuccess.
        return EnToolMmkv.INSTANCE.get("user_info", purchase_success_key, false);
    }

    /**
     * 看广告解锁素材pro的标识
     */
    public static final String SCREEN_AD_UNLOCK_PRO_MATERIAL = "screen_ad_unlock_pro_material";
    public static void setScreenAdUnlockProMaterialSuccess(Boolean isSuccess){
        EnToolMmkv.INSTANCE.set("user_info",SCREEN_AD_UNLOCK_PRO_MATERIAL,isSuccess);
    }

    public static boolean getScreenAdUnlockProMaterialSuccess() {
        // False until setScreenAdUnlockProMaterialSuccess stores true.
        return EnToolMmkv.INSTANCE.get("user_info", SCREEN_AD_UNLOCK_PRO_MATERIAL, false);
    }

    public static void putCacheCode(String key,int codeValue) {
        // Generic cache-code write under a caller-supplied key; getCacheCode reads it back with
        // fallback 0.
        EnToolMmkv.INSTANCE.set("user_info",key, codeValue);
    }

    public static int getCacheCode(String key) {
        return EnToolMmkv.INSTANCE.get("user_info", key, 0);
    }

    public static String getFirstPageCacheList(String key) {
        // Generic list read under a caller-supplied key, returning an empty string when absent;
        // putFirstPageCacheList is its writer.
        return EnToolMmkv.INSTANCE.get("user_info", key, "");
    }

    public static void putFirstPageCacheList(String key, String jsonData) {
        EnToolMmkv.INSTANCE.set("user_info",key, jsonData);
    }

    /**
     * 是否点击过编辑叠加
     * @param flag
     */
    public static void setIsClickEditorOverlay(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_CLICK_EDITOR_OVERLAY, flag);
    }

    public static Boolean getIsClickEditorOverlay() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_EDITOR_OVERLAY, false);
    }

    /**
     * 标记是否微信解锁去除视频水印
     *
     */
    public static void setWeChatWaterMarkUnLocked(Boolean isLock) {
        EnToolMmkv.INSTANCE.set("user_info", WECHAT_WATERMARK_UNLOCK, isLock);
        // The timestamp is written on every call, restarting the three-day window checked by
        // getWeChatWaterMarkUnLocked.
        EnToolMmkv.INSTANCE.set("user_info", WECHAT_WATERMARK_UNLOCK_TIME, System.currentTimeMillis()); //锁定的时间点，后面用来判断多久会解锁
    }

    public static Boolean getWeChatWaterMarkUnLocked() {
        Boolean bool = EnToolMmkv.INSTANCE.get("user_info", WECHAT_WATERMARK_UNLOCK, false);
        long MaterialUnLockedTime = EnToolMmkv.INSTANCE.get("user_info", WECHAT_WATERMARK_UNLOCK_TIME, 0L); //读取锁的了lock，不存在默认0,返回，说没有锁
        // 3 * 24 * 60 * 60 * 1000L is 259,200,000 ms. Set at T, a read at T+2 days (172,800,000)
        // returns true, a read at T+4 days (345,600,000) returns false.
        return bool && (System.currentTimeMillis() - MaterialUnLockedTime) < 3 * 24 * 60 * 60 * 1000L;//解锁还没超过3天，则是解锁状态
    }

    public static void setIsShowAdToast(Boolean isShow) {
        // IS_SHOW_AD_TOAST is a different key from IS_AD_SHOW_NAME and is not cached in memory.
        EnToolMmkv.INSTANCE.set("user_info", IS_SHOW_AD_TOAST, isShow);
    }

    /**
     * 排序列表是否点击过
     *
     */
    public static final String SORT_LIST_CLICK = "sort_list_click";
    public static void setIsSortlistClick(boolean flag){
        EnToolMmkv.INSTANCE.set("user_info", SORT_LIST_CLICK, flag);
    }
    public static Boolean getIsSortlistClick() {
        // False until setIsSortlistClick stores true.
        return EnToolMmkv.INSTANCE.get("user_info", SORT_LIST_CLICK, false);
    }
    public static Boolean getIsShowAdToast() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_SHOW_AD_TOAST, false);
    }
    public static final String AD_INIT_SUCCESS = "ad_init_success";
    /**
     * 广告 sdk 是否初始化成功
     *
     */
    public static void setAdInitSu(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", AD_INIT_SUCCESS, bool);
    }
    public static Boolean getAdInitSu() {
        // Falls back to true, so the success flag reads true before anything has been stored.
        return EnToolMmkv.INSTANCE.get("user_info", AD_INIT_SUCCESS, true);
    }
    public static final String CN_POLICY_DIALOG_SHOW = "CnPolicyDialogShow";
    /**
     * 中国区隐私政策弹窗是否显示
     *
     */
    public static void setCnPolicyDialogShowed(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", CN_POLICY_DIALOG_SHOW, bool);
    }
    public static Boolean getCnPolicyDialogShow() {
        // Falls back to true until setCnPolicyDialogShowed stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", CN_POLICY_DIALOG_SHOW, true);
    }

    /**
     * 存储权限是第一次拒绝并且不再询问
     */
    public static final String CN_IS_FIRST_REFUSE_STORAGE_PERMISSION_AND_NO_QUERY = "IsFirstRefuseStoragePermissionAndNoQuery";
    public static void setIsFirstStoragePermissionRefuseAndNoQuery(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", CN_IS_FIRST_REFUSE_STORAGE_PERMISSION_AND_NO_QUERY, bool);
    }

    public static Boolean getIsFirstStoragePermissionRefuseAndNoQuery() {
        // Falls back to true until a value is stored.
        return EnToolMmkv.INSTANCE.get("user_info", CN_IS_FIRST_REFUSE_STORAGE_PERMISSION_AND_NO_QUERY, true);
    }

    /**
     * 电话权限是第一次拒绝并且不再询问
     */
    public static final String CN_IS_FIRST_REFUSE_PHONE_PERMISSION_AND_NO_QUERY = "IsFirstRefusePhonePermissionAndNoQuery";
    public static void setIsFirstPhonePermissionRefuseAndNoQuery(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", CN_IS_FIRST_REFUSE_PHONE_PERMISSION_AND_NO_QUERY, bool);
    }

    public static Boolean getIsFirstPhonePermissionRefuseAndNoQuery() {
        // Falls back to true until a value is stored.
        return EnToolMmkv.INSTANCE.get("user_info", CN_IS_FIRST_REFUSE_PHONE_PERMISSION_AND_NO_QUERY, true);
    }

    /**
     * 导出广告是否展示了广告
     */
    public static final String EXPORT_AD_IS_SHOW = "export_ad_is_show";
    public static void setExportAdIsShow(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", EXPORT_AD_IS_SHOW, bool);
    }

    public static Boolean getExportAdIsShow() {
        // Falls back to true before setExportAdIsShow is first called.
        return EnToolMmkv.INSTANCE.get("user_info", EXPORT_AD_IS_SHOW, true);
    }


    public static final String CN_VIP_SUB_PAY_INFO = "cn_vip_sub_pay_info";
    /**
     * 缓存中国区订阅信息
     */
    public static void setCnVipSubPayInfo(String data){
        EnToolMmkv.INSTANCE.set("user_info",CN_VIP_SUB_PAY_INFO, data);
    }
    public static String getCnVipSubPayInfo()
    {
        // Subscription info is kept as one opaque string; an empty string means nothing has been
        // cached.
        return EnToolMmkv.INSTANCE.get("user_info", CN_VIP_SUB_PAY_INFO, "");
    }

    /**
     * 缓存中国区订阅商品信息
     */
    public static final String CN_VIP_SUB_PRODUCT_INFO = "cn_vip_sub_product_info";
    public static void setCnVipSubProductInfo(String data){
        EnToolMmkv.INSTANCE.set("user_info",CN_VIP_SUB_PRODUCT_INFO, data);
    }
    public static String getCnVipSubProductInfo()
    {
        // Empty string until setCnVipSubProductInfo stores data.
        return EnToolMmkv.INSTANCE.get("user_info", CN_VIP_SUB_PRODUCT_INFO, "");
    }

    /**
     * 是否第一次进入资讯页面
     * @return
     */
    public static Boolean getIsFirstClickInformation() {
        // Falls back to true, so it reports a first visit until setIsFirstClickInformation(false)
        // runs.
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_NEW_INFORMATION, true);
    }

    public static void setIsFirstClickInformation(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_CLICK_NEW_INFORMATION, flag);
    }

    private static final String REGISTER_DEVICE_UUID = "register_device_uuid";

    public static void setRegisterDeviceUuid(String uuid) {
        EnToolMmkv.INSTANCE.set("user_info", REGISTER_DEVICE_UUID, uuid);
    }
    public static String getRegisterDeviceUuid() {
        // Empty string until a uuid is registered.
        return EnToolMmkv.INSTANCE.get("user_info", REGISTER_DEVICE_UUID, "");
    }

    private static final String REGISTER_DEVICE_UUID_DEBUG = "register_device_uuid_debug";

    public static void setRegisterDeviceUuidDebug(String uuid) {
        EnToolMmkv.INSTANCE.set("user_info", REGISTER_DEVICE_UUID_DEBUG, uuid);
    }
    public static String getRegisterDeviceUuidDebug() {
        // Kept separate from REGISTER_DEVICE_UUID, so the two values never overwrite each other.
        return EnToolMmkv.INSTANCE.get("user_info", REGISTER_DEVICE_UUID_DEBUG, "");
    }

    public static boolean isCommonAuthInvalid() {
        // VIDEOSHOW_ACCOUNT is a compile-time constant, so using it inside this method before its
        // declaration compiles.
        String accountId = EnToolMmkv.INSTANCE.get("user_info", VIDEOSHOW_ACCOUNT, "");
        // True when no account id is stored or the stored id is empty.
        return TextUtils.isEmpty(accountId);
    }

    private static final String VIDEOSHOW_ACCOUNT = "videoshow_account";

    /**
     * 设置videoshowId
     */
    public static void setAccountId(String id) {
        // Storing an empty id makes isCommonAuthInvalid return true again.
        EnToolMmkv.INSTANCE.set("user_info", VIDEOSHOW_ACCOUNT, id);
    }
    public static String getAccountId() {
        return EnToolMmkv.INSTANCE.get("user_info", VIDEOSHOW_ACCOUNT, "");
    }

    private static final String VIDEOSHOW_USER_PHONE = "videoshow_user_phone";

    /**
     * 设置用户绑定手机号
     */
    public static void setUserPhone(String userPhone) {
        EnToolMmkv.INSTANCE.set("user_info", VIDEOSHOW_USER_PHONE, userPhone);
    }
    public static String getUserPhone() {
        // Empty string until setUserPhone stores a number.
        return EnToolMmkv.INSTANCE.get("user_info", VIDEOSHOW_USER_PHONE, "");
    }

    private static final String IS_FROM_LOGOUT = "is_from_logout";

    /**
     * 返回登录页面是否是通过注销操作的
     * @param isFromLogout
     */
    public static void setIsFromLogout(boolean isFromLogout){
        EnToolMmkv.INSTANCE.set("user_info", IS_FROM_LOGOUT, isFromLogout);
    }

    public static boolean getIsFromLogout(){
        // False until setIsFromLogout(true) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FROM_LOGOUT, false);
    }

    private static final String IS_LOGOUT_SUCCESS = "is_logout_success";

    /**
     * 注销是否成功
     * @param isLogoutSuccess
     */
    public static void setIsLogoutSuccess(boolean isLogoutSuccess){
        EnToolMmkv.INSTANCE.set("user_info", IS_LOGOUT_SUCCESS, isLogoutSuccess);
    }

    public static boolean getIsLogoutSuccess() {
        // False until setIsLogoutSuccess stores true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_LOGOUT_SUCCESS, false);
    }


    /**
     * 是否为开发环境
     */
    public static void setIsDebugUrl(Boolean isDebugUrl) {
        EnToolMmkv.INSTANCE.set("user_info", "isdebugurl", isDebugUrl);
    }

    public static Boolean getIsDebugUrl() {
        // Falls back to false until setIsDebugUrl stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", "isdebugurl", false);
    }

    private static final String BAIDU_API_TOKEN = "baidu_api_token";

    public static void setBaiduApiToken(String token) {
        EnToolMmkv.INSTANCE.set("user_info", BAIDU_API_TOKEN, token);
    }
    public static String getBaiduApiToken() {
        // The token is kept as a plain string, with an empty string when unset.
        return EnToolMmkv.INSTANCE.get("user_info", BAIDU_API_TOKEN, "");
    }


    private static final String INVITE_USERS = "invite_users";
    /**
     * 设置已邀请用户
     */
    public static void setInviteUsers(Set<String> users){
        // Stores the whole set under one key; a later call replaces it rather than adding to it.
        EnToolMmkv.INSTANCE.set("user_info",INVITE_USERS, users);
    }
    public static Set<String> getInviteUsers(){
        // A new empty HashSet is created as the fallback on each call, so an unset key yields an
        // empty set, not null.
        return EnToolMmkv.INSTANCE.get("user_info",INVITE_USERS, new HashSet<>());
    }

    private static final String INVITE_CODE = "invite_code";

    public static void setInviteCode(String code){
        EnToolMmkv.INSTANCE.set("user_info",INVITE_CODE, code);
    }
    public static String getInviteCode(){
        // Empty string until setInviteCode stores a code.
        return EnToolMmkv.INSTANCE.get("user_info",INVITE_CODE, "");
    }

    /**
     * 标记是否第一次初始化广告
     * @return
     */
    public static Boolean getIsFirstInitHomeAd() {
        // True until setIsFirstInitHomeAd(false) is stored.
        return EnToolMmkv.INSTANCE.get("user_info", IS_FIRST_INIT_HOME_AD, true);
    }

    public static void setIsFirstInitHomeAd(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_FIRST_INIT_HOME_AD, flag);
    }
    /**
     * 记录屏幕刘海状态
     */

    public static void setHasCutout(int state) {
        EnToolMmkv.INSTANCE.set("user_info", SCREEN_HAS_CUTOUT, state);
    }
    public static int hasCutout() {
        // The state is an int with fallback 0; its meaning is decided by the caller that stores
        // it.
        return EnToolMmkv.INSTANCE.get("user_info", SCREEN_HAS_CUTOUT, 0);
    }

    /**
     * 设置启动页广告接口数据
     */
    public static void setSplashScreenImageAd(String data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_IMAGE_AD, data);
    }
    public static String getSplashScreenImageAd() {
        // Empty string until setSplashScreenImageAd stores data.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_IMAGE_AD, "");
    }

    private static final String AD_CLICK_DATA = "ad_click_data";
    public static void setAdClickData(String data) {
        EnToolMmkv.INSTANCE.set("user_info", AD_CLICK_DATA, data);
    }
    public static String getAdClickData() {
        // Empty string until setAdClickData stores data.
        return EnToolMmkv.INSTANCE.get("user_info", AD_CLICK_DATA, "");
    }

    private static final String VIP_RETENTION_DIALOG_IS_SHOW_TIME = "vip_retention_dialog_is_show_time";
    public static void setIsShowVipRetentionDialog() {
        // Only the time is stored; there is no flag, so the getter relies on elapsed time alone.
        EnToolMmkv.INSTANCE.set("user_info", VIP_RETENTION_DIALOG_IS_SHOW_TIME, System.currentTimeMillis()); //记录显示的时间点
    }
    public static Boolean getIsShowVipRetentionDialog(){
        // A fallback of 0L makes a never-shown dialog return true. Set at T: at T+12h the elapsed
        // 43,200,000 is not over 86,400,000, so false; at T+25h, true. Exactly one day gives false
        // because the test is strict, and a clock set back before T gives a negative difference
        // and false.
        return (System.currentTimeMillis() - EnToolMmkv.INSTANCE.get("user_info", VIP_RETENTION_DIALOG_IS_SHOW_TIME, 0L)) > 24 * 60 * 60 * 1000L;//超过1天显示挽留dialog
    }

    /**
     * 是否展示google内购挽留活动弹窗
     */
    public static final String GOOGLE_VIP_RETENTION_DIALOG_STATUS  = "google_vip_retention_dialog_status";
    public static Boolean getVipRetentionDialogStatus(){
        // Falls back to true, so the dialog status is on until setVipRetentionDialogStatus(0)
        // runs.
        return EnToolMmkv.INSTANCE.get("user_info", GOOGLE_VIP_RETENTION_DIALOG_STATUS, true);
    }
    public static void setVipRetentionDialogStatus(int flag){
        // 0 stores false, any other value true.
        EnToolMmkv.INSTANCE.set("user_info",GOOGLE_VIP_RETENTION_DIALOG_STATUS, flag==0?false:true);
    }

    /**
     * 中国区强制登录状态
     */

    public static Boolean getCnUserForceLoginStatus(){
        return EnToolMmkv.INSTANCE.get("user_info", CN_USER_FORCE_LOGIN_STATUS, true);
    }
    public static void setCnUserForceLoginStatus(int flag){
        // 0 stores false, any other value true; the getter's fallback is true.
        EnToolMmkv.INSTANCE.set("user_info",CN_USER_FORCE_LOGIN_STATUS, flag==0?false:true);
    }

    private static final String GOOGLE_VIP_NEW_USER_IS_SHOW_TIME = "google_vip_new_user_is_show_time";
    public static void setIsShowNewUserVip() {
        EnToolMmkv.INSTANCE.set("user_info", GOOGLE_VIP_NEW_USER_IS_SHOW_TIME, System.currentTimeMillis()); //记录显示的时间点
    }
    public static Boolean getIsShowNewUserVip(){
        // Same strict one-day test as getIsShowVipRetentionDialog, with a never-set time giving
        // true.
        return (System.currentTimeMillis() - EnToolMmkv.INSTANCE.get("user_info", GOOGLE_VIP_NEW_USER_IS_SHOW_TIME, 0L)) > 24 * 60 * 60 * 1000L;//超过1天再显示
    }

    private static  final String CONNECTION_PLAY_STORE = "connection_play_store";

    public static void setConnectionPlayStore(Boolean bool){
        EnToolMmkv.INSTANCE.set("user_info", CONNECTION_PLAY_STORE, bool);
    }

    public static Boolean getConnectionPlayStore(){
        return EnToolMmkv.INSTANCE.get("user_info", CONNECTION_PLAY_STORE, false);
    }

    public static void setUserPromotion(boolean isNoneOrganic) {
        // Writes a boolean under the private, non-final USER_IS_PROMOTION key.
        EnToolMmkv.INSTANCE.set("user_info",USER_IS_PROMOTION,isNoneOrganic);
    }


    private static final String EXPORT_SUCCESS_SHOW_GOOGLE_VIP_SHOW_TIME = "export_success_google_vip_show_time";

    public static void setIsShowExportSuccessToShowVip(){
        EnToolMmkv.INSTANCE.set("user_info",EXPORT_SUCCESS_SHOW_GOOGLE_VIP_SHOW_TIME , System.currentTimeMillis()); //记录显示的时间点
    }

    public static Boolean getIsShowExportSuccessToShowVip(){
        // Same one-day window, measured from the last setIsShowExportSuccessToShowVip call.
        return (System.currentTimeMillis() - EnToolMmkv.INSTANCE.get("user_info", EXPORT_SUCCESS_SHOW_GOOGLE_VIP_SHOW_TIME, 0L)) > 24 * 60 * 60 * 1000L;//超过1天再显示
    }

    public static final String GOOGLE_RATE_US_STATUS = "google_rate_us_status";
    public static Boolean getIsGoogleRateUsStatus(){
        // Falls back to true until setGoogleRateUsStatus stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", GOOGLE_RATE_US_STATUS, true);
    }
    public static void setGoogleRateUsStatus(int flag){
        // Stores flag==0, so 0 gives true and any other value false, the opposite mapping to the
        // flag==0?false:true setters in this class.
        EnToolMmkv.INSTANCE.set("user_info",GOOGLE_RATE_US_STATUS, flag==0);
    }

    public static final String OLD_VERSION_ROOT_USELESS_FILE_CLEARED = "old_version_root_useless_file_cleared";
    public static Boolean isClearRootUselessFile(){
        return EnToolMmkv.INSTANCE.get("user_info", OLD_VERSION_ROOT_USELESS_FILE_CLEARED, false);
    }

    public static void setClearRootUselessFile() {
        // Only ever writes true, so once this runs isClearRootUselessFile keeps returning true.
        EnToolMmkv.INSTANCE.set("user_info", OLD_VERSION_ROOT_USELESS_FILE_CLEARED, true);
    }

    /**
     * 上传数据是否迁移完成
     */
    public static void setDataMoveFinished() {
        EnToolMmkv.INSTANCE.set("user_info", APP_UPLOAD_DATA_MOVE_FINISHED, true);
    }

    public static boolean isDataMoveFinished() {
        // False until setDataMoveFinished has run.
        return EnToolMmkv.INSTANCE.get("user_info", APP_UPLOAD_DATA_MOVE_FINISHED, false);
    }

    public static final String IS_CLICK_MAIN_EDIT_VIP = "Is_Click_Main_Edit_Vip";
    public static void setIsClickMainEditVip(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_CLICK_MAIN_EDIT_VIP, flag);
    }

    public static Boolean getIsClickMainEditVip() {
        // False until setIsClickMainEditVip stores true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_MAIN_EDIT_VIP, false);
    }

    private static final String FIREBASE_MESSAGE_TOKEN = "firebase_message_token";
    private static final String FIREBASE_MESSAGE_TOKEN_SUC = "firebase_message_token_suc";

    public static void setFirebaseMessageToken(String token) {
        EnToolMmkv.INSTANCE.set("user_info", FIREBASE_MESSAGE_TOKEN, token);
    }

    public static String getFirebaseMessageToken() {
        // Empty string until a token is stored; getFirebaseMessageTokenSuc tracks a separate
        // success flag.
        return EnToolMmkv.INSTANCE.get("user_info", FIREBASE_MESSAGE_TOKEN, "");
    }

    public static void setFirebaseMessageTokenSuc(boolean sucFlag) {
        EnToolMmkv.INSTANCE.set("user_info", FIREBASE_MESSAGE_TOKEN_SUC, sucFlag);
    }

    public static boolean getFirebaseMessageTokenSuc() {
        return EnToolMmkv.INSTANCE.get("user_info", FIREBASE_MESSAGE_TOKEN_SUC, false);
    }

    public static String getAppLastLanguage() {
        // Empty string until setAppLastLanguage stores a language.
        return EnToolMmkv.INSTANCE.get("user_info",APP_LAST_LANGUAGE,"");
    }

    public static void setAppLastLanguage(String language) {
        EnToolMmkv.INSTANCE.set("user_info",APP_LAST_LANGUAGE,language);
    }

    public static String getAppLastUuid() {
        // Empty string until setAppLastUuid stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", APP_LAST_UUID,"");
    }

    public static void setAppLastUuid(String uuid) {
        EnToolMmkv.INSTANCE.set("user_info",APP_LAST_UUID,uuid);
    }

    public static final String TOPIC_VERSION_NAME = "topic_version";

    public static int getTopicVersionName() {
        // Despite the name, this is an int with fallback 0.
        return EnToolMmkv.INSTANCE.get("user_info", TOPIC_VERSION_NAME, 0);
    }

    public static void setTopicVersionName(int topicVersionName) {
        EnToolMmkv.INSTANCE.set("user_info", TOPIC_VERSION_NAME, topicVersionName);
    }

    public static final String TOPIC_LANG = "topic_lang";

    public static String getTopicLang() {
        // Empty string until setTopicLang stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", TOPIC_LANG, "");
    }

    public static void setTopicLang(String topicLang) {
        EnToolMmkv.INSTANCE.set("user_info", TOPIC_LANG, topicLang);
    }

    public static final String TOPIC_LANG_COUNTRY = "topic_lang_country";

    public static String getTopicLangCountry() {
        // Empty string until setTopicLangCountry stores a value.
        return EnToolMmkv.INSTANCE.get("user_info", TOPIC_LANG_COUNTRY, "");
    }

    public static void setTopicLangCountry(String topicLang) {
        EnToolMmkv.INSTANCE.set("user_info", TOPIC_LANG_COUNTRY, topicLang);
    }
    public static final String IS_CLICK_AUTO_CREAT_TEXT = "is_click_auto_creat_text";

    public static void setIsClickAutoCreatText(Boolean flag) {
        EnToolMmkv.INSTANCE.set("user_info", IS_CLICK_AUTO_CREAT_TEXT, flag);
    }

    public static Boolean getIsClickAutoCreatText() {
        // False until setIsClickAutoCreatText stores true.
        return EnToolMmkv.INSTANCE.get("user_info", IS_CLICK_AUTO_CREAT_TEXT, false);
    }

    /**
     * 语音转字幕开关
     * @return
     */
    public static Boolean getIsSttFunOpen() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_STT_FUN_OPEN, false);
    }

    public static void setIsSttFunOpen(int flag) {
        // Any nonzero flag turns the feature on; 0 turns it off.
        EnToolMmkv.INSTANCE.set("user_info",IS_STT_FUN_OPEN, flag==0?false:true);
    }

    /**
     * splash广告本地保存路径
     */
    public static final String SPLASH_SCREEN_IMAGE_LOCAL_PATH = "splash_screen_image_local_path";

    public static void setSplashScreenImageLocalPath(String data) {
        EnToolMmkv.INSTANCE.set("user_info",SPLASH_SCREEN_IMAGE_LOCAL_PATH, data);
    }
    public static String getSplashScreenImageLocalPath() {
        // Empty string until a local path is stored.
        return EnToolMmkv.INSTANCE.get("user_info", SPLASH_SCREEN_IMAGE_LOCAL_PATH, "");
    }

    /**
     * 帮助反馈开关
     * @return
     */
    public static final String IS_HELP_FEEDBACK = "is_help_feedback";
    public static Boolean getHelpBackFeedOpen() {
        return EnToolMmkv.INSTANCE.get("user_info", IS_HELP_FEEDBACK, false);
    }

    public static void setHelpBackFeedOpen(int flag) {
        // Stores flag==1, so only exactly 1 enables it; 2 or -1 store false.
        EnToolMmkv.INSTANCE.set("user_info", IS_HELP_FEEDBACK, flag==1);
    }

    /**
     * lite 帮助反馈开关
     * @return
     */
    public static final String LITE_IS_HELP_FEEDBACK = "lite_is_help_feedback";
    public static Boolean getLiteHelpBackFeedOpen() {
        return EnToolMmkv.INSTANCE.get("user_info", LITE_IS_HELP_FEEDBACK, false);
    }

    public static void setLiteHelpBackFeedOpen(int flag) {
        // Same exactly-1 rule as setHelpBackFeedOpen, under the lite key.
        EnToolMmkv.INSTANCE.set("user_info", LITE_IS_HELP_FEEDBACK, flag==1);
    }

    private static final String VIP_RETENTION_SHARE_DIALOG_IS_SHOW_TIME = "vip_retention_share_dialog_is_show_time";
    public static void setIsShowVipRetentionShareDialog() {
        EnToolMmkv.INSTANCE.set("user_info", VIP_RETENTION_SHARE_DIALOG_IS_SHOW_TIME, System.currentTimeMillis()); //记录显示的时间点
    }
    public static Boolean getIsShowVipRetentionShareDialog(){
        // Same strict one-day window as the other retention dialog, measured from
        // setIsShowVipRetentionShareDialog.
        return (System.currentTimeMillis() - EnToolMmkv.INSTANCE.get("user_info", VIP_RETENTION_SHARE_DIALOG_IS_SHOW_TIME, 0L)) > 24 * 60 * 60 * 1000L;//超过1天显示挽留dialog
    }

    public static void setSupport4KExport(String support){
        // Stores the string as given; getSupport4KExport treats only the exact text "support" as
        // true.
        EnToolMmkv.INSTANCE.set("user_info", IS_SUPPORT_4K_EXPORT, support);
    }

    public static Boolean getSupport4KExport() {
        String support = EnToolMmkv.INSTANCE.get("user_info", IS_SUPPORT_4K_EXPORT, "");
        // Three results: an empty or missing value gives null, "support" gives true, and any other
        // non-empty text gives false. A caller that unboxes the null into a boolean gets a
        // NullPointerException.
        if (support != null && support.length() > 0) {
            return support.equals("support");
        } else {
            return null;
        }
    }

    public static void setSupport4KDecode(String support){
        EnToolMmkv.INSTANCE.set("user_info", IS_SUPPORT_4K_DECODE, support);
    }

    public static Boolean getSupport4KDecode() {
        String support = EnToolMmkv.INSTANCE.get("user_info", IS_SUPPORT_4K_DECODE, "");
        // Same three-state rule as getSupport4KExport, applied to the decode key.
        if (support != null && support.length() > 0) {
            return support.equals("support");
        } else {
            return null;
        }
    }

    //下载音乐时存储MusicInfo
    public static void setATMusicDownLoadInfo(Context context, String info){
        // A null info returns without writing, so the previous value is kept;
        // clearATMusicDownLoadInfo is the way to remove it.
        if(info==null){
            return;
        }
        // Opens the private file named by AT_MUSIC_INFO through EditorApp's application instance;
        // the context parameter is not used here.
        SharedPreferences sp = EditorApp.Companion.getApp().getSharedPreferences(AT_MUSIC_INFO,Context.MODE_PRIVATE);
        if(sp==null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AT_DOWNLOAD_MUSIC, info);
        // commit writes synchronously and returns a success boolean, which this method does not
        // check.
        editor.commit();
    }
    // 取出保存的数据
    public static String getATMusicDownLoadInfo(Context context){
        // Uses the passed context, which must not be null, to open the same file, and returns an
        // empty string when the key is absent.
        SharedPreferences sp = context.getSharedPreferences(AT_MUSIC_INFO,Context.MODE_PRIVATE);
        return sp.getString(AT_DOWNLOAD_MUSIC,"");
    }
    //音乐下载完成清除
    public static void clearATMusicDownLoadInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(AT_MUSIC_INFO,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in the AT_MUSIC_INFO file, not only AT_DOWNLOAD_MUSIC, and
        // commit applies the change synchronously.
        editor.clear();
        editor.commit();
    }
}

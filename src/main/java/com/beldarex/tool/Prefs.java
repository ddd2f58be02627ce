/*
 * Keeps the app's settings, tip counters and cached strings in a key-value store reached through
 * EnToolMmkv.INSTANCE. It also serves read-only values from a properties file bundled with the
 * app. Typed put and get wrappers take a file name, a key and a value, and shorter overloads fill
 * in PREFER_NAME, so every named accessor below works in that one file. Most settings are written
 * as text built with "" + value and parsed back on read; "" marks a key that was never written,
 * and each method then uses its own default. Many tip getters both read and write: each call
 * raises a stored counter or clears a first-time flag, so calling one changes what the next call
 * returns.
 */
package com.beldarex.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.EditorApp;
import com.obsavel.libgeneral.EnToolMmkv;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * All members are static, so callers use Prefs.method() directly, and every accessor shares the
 * same env table and the same keys in PREFER_NAME.
 */
public class Prefs {
    private static final String TAG = "Prefs";
    /**
     * Every short overload uses this as the file name. Changing it moves all settings to another
     * file, and values written under the old name are no longer found under the new one.
     */
    public static final String PREFER_NAME = "VideoEditor";
    private static final String PROTECT_WATER_MARK_FLAG = "protect_water_mark_flag";
    private static final String WATERMARK_FLAG = "watermark_open_theme3d_flag";//图文模板是否开启水印的标记
    private static final String SQUARE_MODE_FLAG = "square_mode_choose_flag";//1:1模式标记
    private static final String EXPORT_EVALUATE_TIPS = "export_evaluate_tips";
    private static final String MAIN_LAUNCH_TIPS = "main_launch_tips";
    private static final String IS_EVALUATE_TIPS_POPUP = "is_evaluate_tips_popup";
    private static final String FORE_BG_EXPORT_CHECK_STATE = "fore_bg_export_check_flag";//前后台输出选择判定标记
    private static final String VID_DEC_RGB_FMT_CHECK_STATE = "video_dec_rgb24_or_rgb565_check_flag";
    private static final String FACE_RESOLUTION_TYPE = "face_resolution_type";//切脸输出分辨率选择
    private static final String EXPORT_TYPE = "export_type";//导出类型
    private static final String OUTPUT_PATH_TYPE = "output_path_type";//背景虚化输出到影音内部或者SD卡
    private static final String OUTPUT_BACKGROUND_TYPE = "output_background_type";//背景虚化输出纯背景或者替换背影
    private static final String NEW_THEME_TIP_FLAG = "set_new_theme_tip_flag";//新主题图标出现flag
    private static final String NEW_HOME_MATERIAL_TIP_FLAG = "set_home_material_tip_flag";//新Home界面最新图标出现flag
    private static final String NEW_TEXT_TIP_FLAG = "set_new_text_v2_tip_flag";//加文功能new图标出现flag
    private static final String VOICE_TIP_FLAG = "set_voice_v2_tip_flag";//配音功能new图标出现flag
    private static final String THEME_RECOMMEND_MATERIAL_LIST_STR = "theme_recommend_material_list_str";//主页推荐贴纸（主题）字符串
    private static final String PIP_STENCIL_RECOMMEND_MATERIAL_LIST_STR = "pip_stencil_recommend_material_list_str";//子母镜头推荐贴纸（模板）字符串
    private static final String FX_TYPE_RECOMMEND_MATERIAL_LIST_STR = "fx_type_recommend_material_list_str";//主页推荐FX（主题类型）字符串
    private static final String SUBTITLE_TYPE_RECOMMEND_MATERIAL_LIST_STR = "subtitle_type_recommend_material_list_str";//主页推荐字幕类型字符串
    private static final String STICKER_RECOMMEND_MATERIAL_LIST_STR = "sticker_recommend_material_list_str";//主页推荐Sitcker（贴纸）字符串
    private static final String STICKER_RECOMMEND_RESOURCE_URL = "sticker_recommend_resource_url";//后台推荐配置跳转URL
    private static final String FX_RECOMMEND_MATERIAL_LIST_STR = "fx_recommend_material_list_str";//主页推荐FX字符串
    private static final String SUBTITLE_RECOMMEND_MATERIAL_LIST_STR = "subtitle_recommend_material_list_str";//主页推荐花字字符串
    private static final String TRANS_RECOMMEND_MATERIAL_LIST_STR = "trans_recommend_material_list_str";//主页推荐转场字符串
    private static final String BACKGROUND_RECOMMEND_MATERIAL_LIST_STR = "background_recommend_material_list_str";//主页推荐背景字符串
    private static final String FILTER_RECOMMEND_MATERIAL_LIST_STR = "filter_recommend_material_list_str";//主页推荐滤镜字符串
    private static final String EASY_THEME_RECOMMEND_MATERIAL_LIST_STR = "easy_theme_recommend_material_list_str";//傻瓜模板推荐
    private static final String SETTING_UPDATE_VER_MAIN = "setting_update_ver_main";//setting设置图标提醒flag
    private static final String IS_SAVE_MUSIC_THEME_RAW_FLAG = "is_save_music_theme_raw_flag";//保存音乐主题带原声视频
    private static final String SET_PHOTO_OPTION = "set_photo_option";//图片顺时针旋转
    private static final String TRIM_VIDEO_WAY = "trim_video_way";
    private static final String TRIM_EXPORT_VIDEO_WAY = "trim_export_video_way";
    private static final String SET_QUALITY_OPTION = "set_quality_option";
    private static final String SORT_TYPE = "sort_type";
    private static final String BACKGROUND_EXPORT_TIPS = "background_export_tips";//后台导出设置提醒 -1:不再提醒
    private static final String SHOW_APP_RUNING_FLAG = "set_app_runing_flag";
    private static final String SELF_EXPORT_SIZE_TEST_VALUE = "self_export_size_test_value";
    private static final String HW_ENCODER_SUCC_FLAG = "hw_encoder_successful";
    private static final String NEW_THEME_DOWNLOAD = "new_theme_download";
    private static final String NEW_SUBTITLE_DOWNLOAD = "new_subtitle_download";
    private static final String CONFIG_FILTER_SELECT_A_CLIP_FLAG = "config_filter_select_a_clip_flag";
    private static final String DURATION_ADJUST_TIPS = "duration_adjust_tips";
    private static final String VIDEO_BACKGROUND = "video_background";//视频背景色
    private static final String VIDEO_FPS = "video_fps";//视频帧率
    private static final String VIDEO_FPS_STR = "video_fps_str";//视频帧率字符串
    private static final String VIDEO_ORIENTATION = "video_orientation";//视频方向
    private static final String VIDEO_QUALITY = "video_quality";//视频码率
    private static final String VIDEO_QUALITY_STR = "video_quality_str";//视频码率字符串
    private static final String VIDEO_RESOLUTION = "video_resolution";//视频分辨率
    private static final String VIDEO_RESOLUTION_STR = "video_resolution_str";//视频分辨率字符串
    private static final String VIDEO_HW_ENCODE_ENABLE_FLAG = "set_video_hw_encode_enable_flag";
    private static final String IS_VIDEO_AUDIO = "is_video_audio";
    private static final String IS_FIRST_INSTALL = "is_first_install";
    /**
     * Unlike the other keys, this key is the one-character string "1". Any other accessor that
     * used the same text as a key in PREFER_NAME would read and write the same stored value.
     */
    private static final String RECORDER_FLOAT_MODE = "1";
    private static final String SMALL_LOCATION_FLOAT_WINDOW = "small_location_float_window";
    private static final String SCREEN_LANDSCAPE = "screen_landscope";//录制屏幕模式：true 横屏 false 竖屏
    private static final String VIDEO_COUNTDOWN_MODE = "video_countdown_mode";
    private static final String VIDEO_COUNTDOWN = "video_countdown";
    private static final String IS_VIDEO_FLOAT_WINDOW = "is_video_float_window";
    private static final String IS_VIDEO_COUNT = "is_video_count";
    private static final String IS_IMPORT_FINISH = "is_import_finish";
    private static final String IS_STOP_BY_SHAKE_PHONE = "is_stop_by_shake_phone";
    private static final String SHARED_TO_FACEBOOK_FLAG = "shared_to_facebook_flag";
    private static final String SHARE_RESULT_BEAUTIFY_FLAG = "share_result_beautify_flag";
    private static final String SHARE_RESULT_SHARE_FLAG = "share_result_share_flag";
    private static final String CAMERA_MUSIC_VIDEO_TIP = "camera_music_video_tip";
    private static final String CLICK_TO_SET_IMAGE_DURATION = "click_to_set_image_duration_flag";
    private static final String CLICK_TO_VIDEO_MUTE_FLAG = "click_to_video_mute_flag";
    private static final String SET_FF_SPEED = "set_ff_speed";
    private static final String CLICK_GLOBAL_SETTING_WITH_FLAG = "click_globalSetting_with_flag";// 全局设置提示【九宫格清晰度】
    private static final String SWITCH_TEXT_TIP_FLAG = "switch_text_tip_flag";//流行文字更新提示
    private static final String CLICK_GLOBALSETTING_WITH_filter_FLAG = "click_globalSetting_with_filter_flag";// 全局设置提示【滤镜替换】功能
    private static final String CLICK_GLOBALSETTING_WITH_trans_FLAG = "click_globalSetting_with_trans_flag";// 全局设置提示【转场替换】功能
    private static final String REMOVE_ORIGINAL_VOICE_FLAG = "remove_original_voice_flag";
    private static final String CLICK_FAST_SETTING_WITH_FLAG = "click_fastSetting_with_first_flag";
    private static final String GIF_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG = "gif_str_draw_text_popbtn_window_first_flag";
    private static final String FX_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG = "fx_str_draw_text_popbtn_window_first_flag";//超燃FX文字
    private static final String COVER_ZOOM_POPBTN_WINDOW_FLAG = "cover_zoom_window_first_flag";//封面预览界面
    private static final String EDITOR_POPBTN_WINDOW_FLAG = "editor_popbtn_window_flag";
    private static final String EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG = "editor_clip_show_video_speed_preview_tip_flag";
    private static final String EDITOR_THEME_POPBTN_WINDOW_FULLSCREEN_FLAG = "editor_theme_popbtn_window_fullscreen_flag";
    private static final String MATERIAL_TAB_POPBTN_WINDOW_FULLSCREEN_FLAG = "material_tab_popbtn_window_fullscreen_flag";
    private static final String CONFIG_VOICE_CHANGE_POPBTN_WINDOW_FULLSCREEN_FLAG = "config_voice_change_popbtn_window_fullscreen_flag";
    private static final String EDITORCLIP_POPBTN_DURATION_WINDOW_FLAG = "editorclip_popbtn_window_duration_flag";
    private static final String EDITORCLIP_POPBTN_TRIM_WINDOW_FLAG = "editorclip_popbtn_window_trim_flag";
    private static final String EDITORCLIP_POPBTN_REVERSE_WINDOW_FLAG = "editorclip_popbtn_window_reverse_flag";
    private static final String EDITORCLIP_POPBTN_ZOOM_WINDOW_FLAG = "editorclip_popbtn_window_zoom_flag";
    /**
     * These are the limits for the counted tip getters. A getter returns true while its stored
     * count is below its limit and raises the count each time it does, so 1 allows one showing and
     * 2 allows two.
     */
    private static final int PROEDIT_POPBUTTTONHINT_COUNT = 1;
    private static final int PROEDIT_POPHINT_COUNT_ONE = 1;
    private static final int PROEDIT_POPHINT_COUNT = 2;
    private static final int PEXPORT_EVALUATE_COUNT = 1;
    private static final int POPHINT_COUNT = 2;
    private static final int POPHINT_GIFGURU_COUNT = 1;
    private static final String SHOW_GIFGURU_MYSTUDIO = "show_gifguru_mystudio";
    private static final String HW_ENCODER_ERR_FLAG = "hw_encoder_err";
    private static final String HW_ENCODER_ERRTIP_COUNTER = "hw_encoder_err_tip_counter";
    private static final String HW_ENCODER_ERR_RESET_COUNTER = "hw_encoder_err_reset_counter";
    private static final String USE_PICTURE_ANIMATION_FLAG = "use_picture_animation_flag";//视频是否使用图片动画
    private static final String CHECK_1080P_VIDEO_PLAY_NUMBER_FLAG = "check_1080P_video_play_number_flag";
    private static final String CHECK_1080P_VIDEO_DECODE_NUMBER_FLAG = "check_1080P_video_decode_number_flag";
    private static final String CHECK_4K_VIDEO_PLAY_NUMBER_FLAG = "check_4k_video_play_number_flag";
    private static final String CHECK_4K_VIDEO_DECODE_NUMBER_FLAG = "check_4k_video_decode_number_flag";
    private static String FU_CAMERA_PREVIEW_MODE = "fu_camera_preview_mode";//虚拟相机开启时照片模式
    private static String FU_CAMERA_PREVIEW_INDEX = "fu_camera_preview_index";//虚拟相机开启时前后置摄像头信息
    private static String FU_CAMERA_MAX_PREVIEW_HEIGHT = "fu_camera_max_preview_height";//虚拟相机开启时最大显示分辨率高度
    /**
     * These keys are public so callers can pass them to the file-name overloads or to
     * isFirstShowTips. getFirebaseRemoteSubSingle reads FIREBASE_REMOTE_CONFIG_PARA, and
     * getFirebaseRemotePurchaseValue reads FIREBASE_REMOTE_CONFIG_AD_SHOW.
     */
    public static final String FIREBASE_REMOTE_CONFIG_PURCHASE = "purchase";
    public static final String FIREBASE_REMOTE_CONFIG_AD_SHOW = "ad_show";
    public static final String FIREBASE_REMOTE_CONFIG_PARA = "SUB_TEST_AB";
    public static final String ADD_MATERIAL_OP_FILTER = "add_material_op_filter";
    public static final String ADD_MATERIAL_OP_TRANS = "add_material_op_trans";
    public static final String DELETE_MATERIAL_OP_FILTER = "deleteMaterialOpFilter";
    public static final String DELETE_MATERIAL_OP_TRANS = "deleteMaterialOpTrans";
    /**
     * isFirstShowPinTopTips reads and clears this key. FIRST_SHOW_FILTER_PIN_TOP fits the same
     * pattern and can be passed to isFirstShowTips.
     */
    public static final String FIRST_SHOW_TRANS_PIN_TOP = "firstShowTransPinTop";
    public static final String FIRST_SHOW_FILTER_PIN_TOP = "first_show_filter_pin_top";
    public static final String NEW_LOCAL_PUSH_MSG_SHOW_DATE = "new_local_push_msg_show_date";
    private static final String PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG = "preview_trim_add_drag_axis_flag";//裁剪预览界面拖动轴
    private static final String CLIP_ADJUST_APPLY_ALL = "clip_adjust_apply_all";
    private static final String AUTO_NOBGCOLOR_MODE_CUT_CLIP = "auto_nobgcolor_mode_cut_clip";
    private static final String FORCE_VIDEO_SELF_CHECK_FLAG = "force_video_self_check_flag_cn";//是否强制开启选择编码器
    private static final String VIDEO_OVERLAY_POP_GUIDE = "video_overlay_pop_guide";//画中画位置尺寸调整引导
    private static final String CAPTURE_SELECT_VIDEO_DPI = "capture_select_video_dpi";//录制设置视频尺寸
    private static final String CAPTURE_SELECT_PHOTO_DPI = "capture_select_photo_dpi";//录制设置拍照尺寸
    private static HashMap<String, SharedPreferences> sharedFiles = new HashMap<>();
    private static String homepageUIVariationKey;

    /**
     * Stores the flag as the text "true" or "false" rather than as a boolean entry, so it must be
     * read back through getSharedToFacebookFlag, which parses that text.
     */
    static public boolean setSharedToFacebookFlag(boolean flag) {
        return putPref(SHARED_TO_FACEBOOK_FLAG, "" + flag);
    }

    /**
     * Falls back to the application object from EditorApp.Companion.getApp() when the caller
     * passes a null Context. A non-null argument is returned unchanged.
     */
    public static Context getContext(Context context) {
        if (context == null) {
            context = EditorApp.Companion.getApp();
        }
        return context;
    }

    /**
     * Base string writer; every text setter in the class ends up here. It hands the value to
     * EnToolMmkv.INSTANCE under the given file and key and then returns true unconditionally, so
     * callers cannot use the result to detect a failed write.
     */
    static public boolean putPref(final String prefFileName, final String prefName,
                                  final String value) {
        EnToolMmkv.INSTANCE.set(prefFileName, prefName, value);
        return true;
    }

    /**
     * Calls the boolean overload of EnToolMmkv.INSTANCE.set. Keys written this way are read with
     * getBooleanPref, not with the text accessors, which parse strings written by putPref.
     */
    static public boolean putBooleanPref(final String prefFileName, final String prefName, final boolean value) {
        EnToolMmkv.INSTANCE.set(prefFileName, prefName, value);
        return true;
    }

    /**
     * Same as the boolean writer but for ints, and also returns true whatever happens in the
     * store.
     */
    static public boolean putIntPref(final String prefFileName, final String prefName,
                                     final int value) {
        EnToolMmkv.INSTANCE.set(prefFileName, prefName, value);
        return true;
    }

    /**
     * Long values written here are read back by either getLongPref overload. The one-argument
     * version uses 0 as its default.
     */
    static public boolean putLongPref(final String prefFileName, final String prefName,
                                      final long value) {
        EnToolMmkv.INSTANCE.set(prefFileName, prefName, value);
        return true;
    }

    static public boolean putFloatPref(final String prefFileName, final String prefName,
                                       final float value) {
        EnToolMmkv.INSTANCE.set(prefFileName, prefName, value);
        return true;
    }

    /**
     * Base string reader. defValue goes straight to EnToolMmkv.INSTANCE.get, and the short
     * overload below passes "", which lets the getters tell an unwritten key from a stored one by
     * comparing with "".
     */
    static public String getStringPref(final String prefFileName, final String prefName,
                                       final String defValue) {
        return EnToolMmkv.INSTANCE.get(prefFileName, prefName, defValue);
    }

    /**
     * Reads entries written by putBooleanPref. The first-time checks below pass true as defValue,
     * so a key reads true until it is first cleared.
     */
    static public boolean getBooleanPref(final String prefFileName, final String prefName,
                                         final boolean defValue) {
        return EnToolMmkv.INSTANCE.get(prefFileName, prefName, defValue);
    }

    static public int getIntPref(final String prefFileName, final String prefName,
                                 final int defValue) {
        return EnToolMmkv.INSTANCE.get(prefFileName, prefName, defValue);
    }

    /**
     * Public convenience reader for longs in PREFER_NAME with 0 as the default. A stored 0
     * therefore looks the same as a key that was never written.
     */
    static public long getLongPref(final String prefName) {
        return getLongPref(PREFER_NAME, prefName, 0);
    }

    static public long getLongPref(final String prefFileName, final String prefName,
                                   final long defValue) {
        return EnToolMmkv.INSTANCE.get(prefFileName, prefName, defValue);
    }

    static public float getFloatPref(final String prefFileName, final String prefName,
                                     final float defValue) {
        return EnToolMmkv.INSTANCE.get(prefFileName, prefName, defValue);
    }

    /**
     * From here down, the short overloads fix the file to PREFER_NAME. Several are private, so
     * outside code reaches those types only through the named accessors or the file-name versions
     * above.
     */
    static public boolean putPref(String prefName, String value) {
        return putPref(PREFER_NAME, prefName, value);
    }

    static private boolean putBooleanPref(String prefName, boolean value) {
        return putBooleanPref(PREFER_NAME, prefName, value);
    }

    static private boolean putIntPref(String prefName, int value) {
        return putIntPref(PREFER_NAME, prefName, value);
    }

    static public boolean putLongPref(String prefName, long value) {
        return putLongPref(PREFER_NAME, prefName, value);
    }

    static private boolean putFloatPref(String prefName, float value) {
        return putFloatPref(PREFER_NAME, prefName, value);
    }

    static private String getStringPref(String prefName, String defValue) {
        return getStringPref(PREFER_NAME, prefName, defValue);
    }

    /**
     * Passes "" as the default. This is the value that nearly every getter below compares against
     * to decide whether the key has been written.
     */
    static public String getStringPref(String prefName) {
        return getStringPref(prefName, "");
    }

    static private boolean getBooleanPref(String prefName, boolean defValue) {
        return getBooleanPref(PREFER_NAME, prefName, defValue);
    }

    static private int getIntPref(String prefName, int defValue) {
        return getIntPref(PREFER_NAME, prefName, defValue);
    }

    static private long getLongPref(String prefName, long defValue) {
        return getLongPref(PREFER_NAME, prefName, defValue);
    }

    static private float getFloatPref(String prefName, float defValue) {
        return getFloatPref(PREFER_NAME, prefName, defValue);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. An unwritten key ("") or
     * any other text reads as false, and the catch keeps the false default.
     */
    static public boolean getSharedToFacebookFlag() {
        boolean flag = false;
        try {
            String tmp = getStringPref(SHARED_TO_FACEBOOK_FLAG);
            flag = Boolean.parseBoolean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Filled once by the static block below, which must come after this declaration so that the
     * block loads into this instance. If loading fails, env stays empty.
     */
    static private Properties env = new Properties();

    static {
        // Reads /assets/videoeditor.properties from the class path as UTF-8. If the resource is
        // missing, getResourceAsStream returns null and building the reader throws; that exception
        // is caught and logged like any other load error, so the class still initializes. The
        // reader is closed only when loading succeeds.
        try {
            InputStreamReader is = new InputStreamReader(Prefs.class.getResourceAsStream("/assets/videoeditor.properties"), "UTF-8");
            env.load(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            EdLog.e(TAG, "static block load videoeditor.properties crashed !!!!  " + e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("ConstantConditions")
    static public String getPrefValue(String pname) {
        // Returns null for a name that env does not hold, and for every name if the file failed to
        // load. Callers must handle that null, unlike the four account getters below, which
        // default to "".
        return env.getProperty(pname);
    }

    /**
     * Each of these getters returns the property's text, or "" when the property is absent or the
     * file did not load.
     */
    public static String getAccountQQs() {
        return env.getProperty("account_qqs", "");
    }

    public static String getAccountQQs2() {
        return env.getProperty("account_qqs2", "");
    }

    public static String getAccountWechat() {
        return env.getProperty("account_wechat", "");
    }

    public static String getFeedbackReceiveEmail() {
        return env.getProperty("feedback_receive_email", "");
    }

    //相机音乐视频提示,最多显示两次
    static public boolean getCameraMusicVideoTip() {
        // Reading and counting happen in one call. While the stored count is below POPHINT_COUNT
        // (2), the method returns true and writes count+1, so the calls go true (0→1), true (1→2),
        // then false with no further writes. Unparseable text is swallowed and treated as 0, which
        // restarts the count.
        int pop_count = 0;
        boolean flag = false;
        try {
            String pop_count_str = getStringPref(CAMERA_MUSIC_VIDEO_TIP);
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CAMERA_MUSIC_VIDEO_TIP, "" + pop_count);
        }
        return flag;
    }

    /***************
     * 背景虚化输出
     *************/
    static public boolean putForeOrBgExportCheckState(int type) {
        // Stored as decimal text, for example 1 becomes "1". getForeOrBgExportCheckState parses it
        // back.
        return putPref(FORE_BG_EXPORT_CHECK_STATE, "" + type);
    }

    /**
     * Returns def when the key reads as "" or when the stored text does not parse as an int,
     * because the exception is caught; otherwise it returns the parsed value. Example: a stored
     * "2" gives 2, and a stored "x" gives def.
     */
    static public int getForeOrBgExportCheckState(int def) {
        String type = null;
        try {
            type = getStringPref(FORE_BG_EXPORT_CHECK_STATE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Same pattern as getForeOrBgExportCheckState, applied to the key written by
     * putVidDecRgbFmtCheckState below.
     */
    static public int getVidDecRgbFmtCheckState(int def) {
        String type = null;
        try {
            type = getStringPref(VID_DEC_RGB_FMT_CHECK_STATE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Written as decimal text so that getVidDecRgbFmtCheckState can parse it. Any int is accepted
     * without a range check.
     */
    static public boolean putVidDecRgbFmtCheckState(int type) {
        return putPref(VID_DEC_RGB_FMT_CHECK_STATE, "" + type);
    }

    //是否强制开启选择编码器
    static public boolean getForceVideoSelfCheckState(boolean defaultVal) {
        String ret;
        boolean result = false;
        try {
            ret = getStringPref(FORCE_VIDEO_SELF_CHECK_FLAG);
            //ret有可能为null,为null时也就只能返回默认值了
            //如果还查询不到值,就返回默认值吧
            if (ret == null || "".equals(ret)) {
                result = defaultVal;
            } else {
                // Only "true" or "false", in any letter case, count as a stored value. Other text
                // such as "1" or "yes" falls back to defaultVal rather than parsing to false.
                if (ret.equalsIgnoreCase("true") || ret.equalsIgnoreCase("false")) {
                    // Given the check above, "false" maps to false and "true" maps to true.
                    result = !ret.equalsIgnoreCase("false");
                } else {
                    result = defaultVal;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultVal;
        }
        return result;
    }

    /**
     * Writes "true" or "false", which are the only two strings getForceVideoSelfCheckState treats
     * as stored values.
     */
    static public void setForceVideoSelfCheckState(boolean state) {
        putPref(FORCE_VIDEO_SELF_CHECK_FLAG, "" + state);
    }

    //设置保护水印信息
    static public boolean setProtectWaterMarkInfo(String info) {
        // Stores info exactly as given, with no null guard, unlike the recommend-list setters,
        // which turn null into "".
        return putPref(PROTECT_WATER_MARK_FLAG, info);
    }

    //获取保护水印信息
    static public String getProtectWaterMarkInfo() {
        // Returns what getStringPref yields, which is "" for an unwritten key because of the
        // default passed. The null start value survives only if the read throws.
        String flag = null;
        try {
            flag = getStringPref(PROTECT_WATER_MARK_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 视频是否使用图片动画,未保存有效值时返回默认值
     */
    static public boolean getUsePictureAnimationState(boolean defaultVal) {
        // Unlike getForceVideoSelfCheckState, this method does not test for "" directly. An empty
        // value still fails the true/false check, so it also returns defaultVal.
        String ret;
        boolean result = false;
        try {
            ret = getStringPref(USE_PICTURE_ANIMATION_FLAG);
            //ret有可能为null,为null时也就只能返回默认值了
            //如果还查询不到值,就返回默认值吧
            if (ret == null) {
                result = defaultVal;
            } else {
                if (ret.equalsIgnoreCase("true") || ret.equalsIgnoreCase("false")) {
                    result = !ret.equalsIgnoreCase("false");
                } else {
                    result = defaultVal;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultVal;
        }
        return result;
    }

    /**
     * 设置视频是否使用图片动画
     */
    static public void setUsePictureAnimationState(boolean state) {
        // Writes "true" or "false" so that getUsePictureAnimationState accepts the value rather
        // than falling back to its default.
        putPref(USE_PICTURE_ANIMATION_FLAG, "" + state);
    }

    /***************
     * 输出类型
     *************/
    static public boolean putExportType(int type) {
        // Export type is kept as decimal text. getExportType returns the caller's default until
        // this has been called once.
        return putPref(EXPORT_TYPE, "" + type);
    }

    /**
     * Returns def for an unwritten or non-numeric value; otherwise returns the parsed int.
     */
    static public int getExportType(int def) {
        String type = null;
        try {
            type = getStringPref(EXPORT_TYPE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /***************
     * 切脸输出分辨率
     *************/
    static public boolean putFaceResolutionType(int type) {
        // Stored as decimal text. getFaceResolutionType parses it back, falling back to the
        // caller's default.
        return putPref(FACE_RESOLUTION_TYPE, "" + type);
    }

    /**
     * Returns def when the value is unset or cannot be parsed, so a caller's default is needed
     * even after a bad write.
     */
    static public int getFaceResolutionType(int def) {
        String type = null;
        try {
            type = getStringPref(FACE_RESOLUTION_TYPE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /***************
     * 输出背景化选择
     *************/
    static public boolean putOutputBackgroudType(int type) {
        // Stored as decimal text and read by getOutputBackgroudType with the same fallback rules.
        return putPref(OUTPUT_BACKGROUND_TYPE, "" + type);
    }

    /**
     * Returns def for an empty or non-numeric stored value, and the parsed int otherwise.
     */
    static public int getOutputBackgroudType(int def) {
        String type = null;
        try {
            type = getStringPref(OUTPUT_BACKGROUND_TYPE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /***************
     * 1:1模式标记
     *************/
    static public boolean setSquareModeFlag(int flag) {
        // Any int is stored as text. getSquareModeFlag returns it unchanged, or 0.
        return putPref(SQUARE_MODE_FLAG, "" + flag);
    }

    /**
     * Defaults to 0 both when the key is unwritten and when the text fails to parse. The caller
     * cannot tell these cases apart from a stored 0.
     */
    static public int getSquareModeFlag() {
        int flag = 0;
        try {
            String tmp = getStringPref(SQUARE_MODE_FLAG);
            if (tmp != null && !tmp.equals("")) {
                flag = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /***************
     * 裁剪方式
     *************/
    static public int getTrimVideoWay() {
        // There is no caller-supplied default, so 0 stands for a stored 0, an unwritten key and an
        // unparseable value alike.
        int type = 0;
        try {
            String tmp = getStringPref(TRIM_VIDEO_WAY);
            if (tmp != null && !tmp.equals("")) {
                type = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Written as decimal text for getTrimVideoWay.
     */
    static public boolean putTrimVideoWay(int type) {
        return putPref(TRIM_VIDEO_WAY, "" + type);
    }

    /**
     * Same rules as getTrimVideoWay but with its own key, so the two trim settings are
     * independent.
     */
    static public int getTrimExportVideoWay() {
        int type = 0;
        try {
            String tmp = getStringPref(TRIM_EXPORT_VIDEO_WAY);
            if (tmp != null && !tmp.equals("")) {
                type = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Stored as decimal text and read by getTrimExportVideoWay.
     */
    static public boolean putTrimExportVideoWay(int type) {
        return putPref(TRIM_EXPORT_VIDEO_WAY, "" + type);
    }

    /***************
     * 背景虚化输出到内置还是外置
     *************/
    static public boolean putOutputPathType(int type) {
        // Stored as decimal text and read by getOutputPathType with the caller's default as
        // fallback.
        return putPref(OUTPUT_PATH_TYPE, "" + type);
    }

    /**
     * Returns def for an unset or non-numeric value.
     */
    static public int getOutputPathType(int def) {
        String type = null;
        try {
            type = getStringPref(OUTPUT_PATH_TYPE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /***************
     * 视频背景色
     *************/
    static public boolean putVideoBackground(int type) {
        // The background colour value is stored as decimal text. A negative int, such as a packed
        // colour, is stored as "-" followed by its digits and parses back unchanged.
        return putPref(VIDEO_BACKGROUND, "" + type);
    }

    /**
     * Integer.valueOf accepts a leading minus, so negative colour values round-trip through the
     * text. def covers unset or bad text.
     */
    static public int getVideoBackground(int def) {
        String type = null;
        try {
            type = getStringPref(VIDEO_BACKGROUND);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /***************
     * 是否显示新主题标记存储
     *************/
    static public boolean setNewThemeTipFlag(boolean flag) {
        // Written as text. getNewThemeTipFlag starts at true, so calling this with false is what
        // hides the tip.
        return putPref(NEW_THEME_TIP_FLAG, "" + flag);
    }

    /**
     * Defaults to true for an unwritten key. Once written, only "true" in any case reads as true,
     * so any other stored text reads as false.
     */
    static public boolean getNewThemeTipFlag() {
        boolean newflag = true;
        try {
            String tmp = getStringPref(NEW_THEME_TIP_FLAG);
            if (tmp != null && !tmp.equals("")) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /***************
     *Home界面最新功能图标的标记存储
     *************/
    static public boolean setNewHomeMaterialTipFlag(boolean flag) {
        // Written as text and read by getNewHomeMaterialTipFlag, which defaults to true.
        return putPref(NEW_HOME_MATERIAL_TIP_FLAG, "" + flag);
    }

    /**
     * Same rules as getNewThemeTipFlag: true until some text is written, then true only for
     * "true".
     */
    static public boolean getNewHomeMaterialTipFlag() {
        boolean newflag = true;
        try {
            String tmp = getStringPref(NEW_HOME_MATERIAL_TIP_FLAG);
            if (tmp != null && !tmp.equals("")) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /***************
     * 是否显示新加文功能标记存储
     *************/
    static public boolean setNewTextTipFlag(boolean flag) {
        // Written as text and read by getNewTextTipFlag, which defaults to true.
        return putPref(NEW_TEXT_TIP_FLAG, "" + flag);
    }

    /**
     * Unwritten reads true. A stored value other than "true" reads false.
     */
    static public boolean getNewTextTipFlag() {
        boolean newflag = true;
        try {
            String tmp = getStringPref(NEW_TEXT_TIP_FLAG);
            if (tmp != null && !tmp.equals("")) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /***************
     * 是否显示新配音功能标记存储
     *************/
    static public boolean getVoiceTipFlag() {
        // Unwritten reads true. Only setVoiceTipFlag(false), or any text other than "true", turns
        // the tip off.
        boolean newflag = true;
        try {
            String tmp = getStringPref(VOICE_TIP_FLAG);
            if (tmp != null && !tmp.equals("")) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /**
     * Stores "true" or "false" for getVoiceTipFlag.
     */
    static public boolean setVoiceTipFlag(boolean flag) {
        return putPref(VOICE_TIP_FLAG, "" + flag);
    }

    //Home界面图文的开启标志
    static public boolean setWaterMarkFlag(int open_mode) {
        // The open mode int is kept as text. getWaterMarkFlag reads 0 until this is called.
        return putPref(WATERMARK_FLAG, "" + open_mode);
    }

    /**
     * 0 is the result for an unwritten key, for unparseable text and for a stored 0.
     */
    static public int getWaterMarkFlag() {
        int watermark_open_flag = 0;
        try {
            String tmp = getStringPref(WATERMARK_FLAG);
            if (tmp != null && !tmp.equals("")) {
                watermark_open_flag = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return watermark_open_flag;
    }

    //Home界面推荐贴纸字符串存储/读取
    static public boolean setThemeRecommendMaterialListStr(String recommendListStr) {
        // A null list becomes "", which is also what an unwritten key reads as through the ""
        // default. A later read therefore returns "" rather than null.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(THEME_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Returns the stored text. The initial null survives only if getStringPref throws.
     */
    static public String getThemeRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(THEME_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐FX(主题类型)字符串存储/读取
    static public boolean setFxTypeRecommendMaterialListStr(String recommendListStr) {
        // Null is replaced by "" before writing, the same as for the other recommend-list setters.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(FX_TYPE_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Starts from "" instead of null, so even a read that throws returns an empty string.
     */
    static public String getFxTypeRecommendMaterialListStr() {
        String recommendListStr = "";
        try {
            String tmp = getStringPref(FX_TYPE_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    /**
     * Null becomes "" before the write, so getSubtitleTypeRecommendMaterialListStr never sees a
     * stored null.
     */
    static public boolean setSubtitleTypeRecommendMaterialListStr(String recommendListStr) {
        if (null == recommendListStr) {
            recommendListStr = "";
        }
        return putPref(SUBTITLE_TYPE_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Like the FX-type reader, it returns "" if the read throws, not null.
     */
    static public String getSubtitleTypeRecommendMaterialListStr() {
        String recommendListStr = "";
        try {
            String tmp = getStringPref(SUBTITLE_TYPE_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐FX字符串存储/读取
    static public boolean setFxRecommendMaterialListStr(String recommendListStr) {
        // Null is normalised to "" before being stored.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(FX_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Returns null only when the read throws. An unwritten key gives "".
     */
    static public String getFxRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(FX_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐花字字符串存储/读取
    static public boolean setSubtitleRecommendMaterialListStr(String recommendListStr) {
        // Null is normalised to "" before being stored.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(SUBTITLE_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Null is possible only when the read throws; otherwise the result is the stored text or "".
     */
    static public String getSubtitleRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(SUBTITLE_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐转场字符串存储/读取
    static public boolean setTransRecommendMaterialListStr(String recommendListStr) {
        // Null becomes "" so that the reader returns an empty string rather than null.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(TRANS_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Same rules as the other list readers: the stored text, "" when unwritten, and null only if
     * the read throws.
     */
    static public String getTransRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(TRANS_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐背景字符串存储/读取
    static public boolean setBackgroundRecommendMaterialListStr(String recommendListStr) {
        // Null is normalised to "" before being stored.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(BACKGROUND_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Returns the stored background list text, or "" when unwritten.
     */
    static public String getBackgroundRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(BACKGROUND_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐滤镜字符串存储/读取
    static public boolean setFilterRecommendMaterialListStr(String recommendListStr) {
        // Null is normalised to "" before being stored.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(FILTER_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Returns the stored filter list text, or "" when unwritten.
     */
    static public String getFilterRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(FILTER_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐Sticker(贴纸)字符串存储/读取
    static public boolean setStickerRecommendMaterialListStr(String recommendListStr) {
        // Null is normalised to "" before being stored.
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(STICKER_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /**
     * Returns the stored sticker list text, or "" when unwritten.
     */
    static public String getStickerRecommendMaterialListStr() {
        String recommendListStr = null;
        try {
            String tmp = getStringPref(STICKER_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    //Home界面推荐跳转的Sticker(贴纸)类URL地址存储/读取
    static public boolean setStickerRecommendResourceUrl(String recommendResourceUrl) {
        // A null URL is stored as "", so callers reading it back should treat "" as "no URL".
        if (recommendResourceUrl == null) {
            recommendResourceUrl = "";
        }
        return putPref(STICKER_RECOMMEND_RESOURCE_URL, recommendResourceUrl);
    }

    /**
     * Returns the stored URL text, or "" when unwritten. Null is returned only when the read
     * throws.
     */
    static public String getStickerRecommendResourceUrl() {
        String recommendResourceUrl = null;
        try {
            String tmp = getStringPref(STICKER_RECOMMEND_RESOURCE_URL);
            recommendResourceUrl = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendResourceUrl;
    }

    //Home界面傻瓜模板推荐字符串存储/读取
    static public String getEasyThemeRecommendMaterialListStr() {
        // Returns the stored text, or "" when unwritten. It pairs with the setter below, which
        // normalises null.
        String recommendListStr = null;
        try {
            String tmp = getStringPref(EASY_THEME_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    /**
     * Null is normalised to "" before being stored.
     */
    static public boolean setEasyThemeRecommendMaterialListStr(String recommendListStr) {
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(EASY_THEME_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    /***************
     * 硬件编码开关,默认开启
     *************/
    static public boolean setVideoHwEncodeFlag(boolean exFlag) {
        // getVideoHwEncodeFlag treats an unwritten key as enabled, so storing false is the only
        // way to turn hardware encoding off.
        return putPref(VIDEO_HW_ENCODE_ENABLE_FLAG, "" + exFlag);
    }

    /**
     * An empty result means never set and gives true. Otherwise only "true" in any case gives
     * true, so any other stored text disables the flag.
     */
    static public boolean getVideoHwEncodeFlag() {
        boolean flag = true;
        try {
            String tmp = getStringPref(VIDEO_HW_ENCODE_ENABLE_FLAG);
            if ("".equals(tmp)) {
                flag = true;
            } else {
                flag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /***************
     * 非纯色背景默认不裁剪,默认是false
     *************/
    static public boolean setAutoNoBgcolorModeCutClipFlag(boolean exFlag) {
        // Stores "true" or "false". Only a stored "true" makes getAutoNoBgcolorModeCutClipFlag
        // return true.
        return putPref(AUTO_NOBGCOLOR_MODE_CUT_CLIP, "" + exFlag);
    }

    /**
     * Unwritten and unrecognised text both read false, which matches the default described above.
     */
    static public boolean getAutoNoBgcolorModeCutClipFlag() {
        boolean flag = false;
        try {
            String tmp = getStringPref(AUTO_NOBGCOLOR_MODE_CUT_CLIP);
            if ("".equals(tmp)) {
                flag = false;
            } else {
                flag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /***************
     * 保存音乐主题带原声视频(按版本号区分)
     *************/
    static public boolean setIsSaveMusicThemeRawFlag(boolean exFlag, int versionCode) {
        // The number is appended to the key name: versionCode 3 gives
        // "is_save_music_theme_raw_flag3". Each version code keeps its own flag, and one never
        // written reads as false.
        return putPref(IS_SAVE_MUSIC_THEME_RAW_FLAG + versionCode, "" + exFlag);
    }

    /**
     * Builds the key the same way as the setter, by appending versionCode. A different version
     * code looks at a different key, so the flag reads false again for each new version code.
     */
    static public boolean getIsSaveMusicThemeRawFlag(int versionCode) {
        boolean flag = false;
        try {
            String tmp = getStringPref(IS_SAVE_MUSIC_THEME_RAW_FLAG + versionCode);
            if ("".equals(tmp)) {
                flag = false;
            } else {
                flag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * app的运行状态
     */
    static public boolean setAppRuningFlag(String exFlag) {
        // Stores the caller's text as is. getAppRuningFlag returns it without parsing.
        return putPref(SHOW_APP_RUNING_FLAG, exFlag);
    }

    /**
     * Gives "false" when the read throws or yields null. An unwritten key comes back as "" rather
     * than "false", so callers comparing with "false" must handle "" too.
     */
    static public String getAppRuningFlag() {
        String flag = "false";
        try {
            flag = getStringPref(SHOW_APP_RUNING_FLAG);
        } catch (Exception e) {
            flag = "false";
            e.printStackTrace();
        }
        if (flag == null) {
            flag = "false";
        }
        return flag;
    }

    /**
     * Stored as decimal text for getSortType.
     */
    static public boolean putSortType(int type) {
        return putPref(SORT_TYPE, "" + type);
    }

    /**
     * 0 covers unset, unparseable and a stored 0 alike.
     */
    static public int getSortType() {
        int type = 0;
        try {
            String tmp = getStringPref(SORT_TYPE);
            if (tmp != null && !tmp.equals("")) {
                type = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 图片顺时针旋转
     */
    static public int getSetPhotoOption() {
        // Only NumberFormatException is caught, so any other exception from the read reaches the
        // caller. An unset or non-numeric value gives 0.
        int flag = 0;
        try {
            String tmp = getStringPref(SET_PHOTO_OPTION);
            if (tmp != null && !tmp.equals("")) {
                flag = Integer.parseInt(tmp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Written as decimal text for getSetPhotoOption.
     */
    static public boolean putSetPhotoOption(int value) {
        return putPref(SET_PHOTO_OPTION, "" + value);
    }

    /**
     * Same narrow catch and 0 default as getSetPhotoOption.
     */
    static public int getSetQualityOption() {
        int flag = 0;
        try {
            String tmp = getStringPref(SET_QUALITY_OPTION);
            if (tmp != null && !tmp.equals("")) {
                flag = Integer.parseInt(tmp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Written as decimal text for getSetQualityOption.
     */
    static public boolean putSetQualityOption(int value) {
        return putPref(SET_QUALITY_OPTION, "" + value);
    }

    /**
     * 设置版本更新提示
     */
    static public boolean setSettingUpdateVerFlag(int versionCode, boolean flag) {
        // Appends versionCode to the key; for example, 42 gives "setting_update_ver_main42". Each
        // version therefore keeps its own reminder flag.
        return putPref(SETTING_UPDATE_VER_MAIN + versionCode, "" + flag);
    }

    /**
     * 获取版本更新提示
     */
    static public boolean getSettingUpdateVerFlag(int versionCode) {
        // Defaults to true for a version never marked. The reminder stays on until
        // setSettingUpdateVerFlag(versionCode, false) is called for that same version code.
        boolean flag = true;
        try {
            String tmp = getStringPref(SETTING_UPDATE_VER_MAIN + versionCode);
            if (tmp != null && !tmp.equals("")) {
                flag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 快进倍速
     */
    static public int getSetFFSpeed() {
        // 0 stands for unset or unparseable text, which callers cannot tell apart from a stored 0.
        int value = 0;
        try {
            String tmp = getStringPref(SET_FF_SPEED);
            if (tmp != null && !tmp.equals("")) {
                value = Integer.parseInt(tmp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Written as decimal text for getSetFFSpeed.
     */
    static public boolean putSetFFSpeed(int value) {
        return putPref(SET_FF_SPEED, "" + value);
    }

    /**
     * 个人使用测试导出视频大小
     */
    static public boolean setSelfExportSizeTestValue(String value) {
        // Stores the text as given, with no null guard.
        return putPref(SELF_EXPORT_SIZE_TEST_VALUE, value);
    }

    /**
     * 个人使用获取测试导出视频大小
     */
    static public String getSelfExportSizeTestValue() {
        // Returns the stored text, or "" when unwritten. Null is returned only if the read throws.
        String flag = null;
        try {
            flag = getStringPref(SELF_EXPORT_SIZE_TEST_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 后台导出设置提醒,计数达到5次后提醒,-1为不再提醒
     */
    static public boolean getBackgroundExportTips() {
        // One counter drives the tip. If unwritten, the method stores 0 and returns false; if -1,
        // it returns false without writing; otherwise it increments, stores and tests. Trace from
        // unset: call 1 stores 0 and returns false, calls 2–5 store 1–4 and return false, and call
        // 6 stores 5 and returns true. Every later call also returns true until
        // putBackgroundTips(-1) is called. A parse error returns false without writing.
        boolean is_tips = false;
        int count = 0;
        try {
            String s = getStringPref(BACKGROUND_EXPORT_TIPS);
            if ("".equals(s)) {
                putBackgroundTips(count);
                return false;
            }
            count = Integer.parseInt(s);
            if (count == -1) {
                return false;
            }
            ++count;
            putBackgroundTips(count);
            if (count >= 5) {
                is_tips = true;
            } else {
                is_tips = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_tips;
    }

    /**
     * Writing -1 silences getBackgroundExportTips for good. Writing 0 restarts its count.
     */
    static public boolean putBackgroundTips(int count) {
        return putPref(BACKGROUND_EXPORT_TIPS, "" + count);
    }

    /**
     * Unwritten reads false, and any stored text other than "true" also reads false.
     */
    static public boolean getNewThemeDownload() {
        try {
            String result = getStringPref(NEW_THEME_DOWNLOAD);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rules as getNewThemeDownload: "" or unrecognised text gives false.
     */
    static public boolean getNewSubtitleEffectDownload() {
        try {
            String result = getStringPref(NEW_SUBTITLE_DOWNLOAD);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores "true" or "false" for getNewThemeDownload.
     */
    static public boolean putNewThemeDownload(boolean flag) {
        return putPref(NEW_THEME_DOWNLOAD, "" + flag);
    }

    /*************
     * 设置是否是硬编码输出成功
     **************/
    static public boolean setHWEncoderSuccessfulFlag(boolean exFlag) {
        // Stores "true" or "false" for getHWEncoderSuccessfulFlag.
        return putPref(HW_ENCODER_SUCC_FLAG, "" + exFlag);
    }

    /*************
     * 读取是否硬编码是输出成功
     **************/
    static public boolean getHWEncoderSuccessfulFlag() {
        // Parses the text directly. The "" from an unwritten key gives false.
        boolean flag = false;
        try {
            String tmp = getStringPref(HW_ENCODER_SUCC_FLAG);
            flag = Boolean.parseBoolean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /*************
     * 设置是否是硬编码出错标志
     **************/
    static public boolean setHWEncoderFlag(boolean exFlag) {
        // Stores "true" or "false" for getHWEncoderFlag.
        return putPref(HW_ENCODER_ERR_FLAG, "" + exFlag);
    }

    /*************
     * 读取是否硬编码错误标志
     **************/
    static public boolean getHWEncoderFlag() {
        // An unwritten key parses as false, so no error is reported until setHWEncoderFlag(true)
        // has been called.
        boolean flag = false;
        try {
            String tmp = getStringPref(HW_ENCODER_ERR_FLAG);
            flag = Boolean.parseBoolean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /*************
     * 设置硬编码弹窗提醒次数计数
     **************/
    static public boolean setHWEncoderErrTipCounter(int errCounter) {
        // The counter is kept as decimal text. Raising it is the caller's job: read with
        // getHWEncoderErrTipCounter, add, then write back here.
        return putPref(HW_ENCODER_ERRTIP_COUNTER, "" + errCounter);
    }

    /**
     * 0 when unset or unparseable. Only NumberFormatException is caught.
     */
    static public int getHWEncoderErrTipCounter() {
        int flag = 0;
        try {
            String tmp = getStringPref(HW_ENCODER_ERRTIP_COUNTER);
            if (tmp != null && !tmp.equals("")) {
                flag = Integer.parseInt(tmp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /*************
     * 设置硬编码复位计数
     **************/
    static public boolean setHWEncoderErrResetCounter(int errCounter) {
        // Stored as decimal text. As with the tip counter, any increment happens in the caller.
        return putPref(HW_ENCODER_ERR_RESET_COUNTER, "" + errCounter);
    }

    /**
     * 0 when unset or unparseable, with the same narrow catch as the tip counter.
     */
    static public int getHWEncoderErrResetCounter() {
        int flag = 0;
        try {
            String tmp = getStringPref(HW_ENCODER_ERR_RESET_COUNTER);
            if (tmp != null && !tmp.equals("")) {
                flag = Integer.parseInt(tmp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 用于返回 duration_adjust 第一层导入视频时长的提示
     *
     * @return 是否提示
     */
    static public boolean getDurationAdjustTips() {
        // If unwritten, the method stores 0 and returns false. Each later call increments and
        // stores, and because the count is then at least 1 it returns true every time (0→1 true,
        // 1→2 true, and so on). A stored -1 stops it without any write, and any other negative
        // value counts upward, returning false until it reaches 1. A parse error returns false.
        boolean is_tips = false;
        int count = 0;
        try {
            String s = getStringPref(DURATION_ADJUST_TIPS);
            if ("".equals(s)) {
                putDurationAdjustTips(count);
                return false;
            }
            count = Integer.parseInt(s);
            if (count == -1) {
                return false;
            }
            ++count;
            putDurationAdjustTips(count);
            if (count >= 1) {
                is_tips = true;
            } else {
                is_tips = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_tips;
    }


    /**
     * 用于存储 duration_adjust 第一层导入视频时长的提示
     *
     * @param count 提示数量
     */
    static public boolean putDurationAdjustTips(int count) {
        // -1 turns off the tip in getDurationAdjustTips. 0 makes its next call return true.
        return putPref(DURATION_ADJUST_TIPS, "" + count);
    }

    /**
     * Read-only: it never increments. It returns true while the count written by
     * putExportEvaluateTips is below PEXPORT_EVALUATE_COUNT (1), that is, until
     * putExportEvaluateTips has run once. Unreadable text counts as 0.
     */
    static public boolean getExportEvaluateTips() {
        int count = 0;
        boolean isShow = false;
        try {
            String tips = getStringPref(EXPORT_EVALUATE_TIPS);
            if (!"".equals(tips)) {
                count = Integer.parseInt(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count >= PEXPORT_EVALUATE_COUNT) {
            isShow = false;
        } else {
            isShow = true;
        }
        return isShow;
    }

    /**
     * Adds one to the stored count. Unparseable text, or a failed read, is silently treated as 0,
     * so the stored value becomes 1.
     */
    static public void putExportEvaluateTips() {
        int count = 0;
        try {
            final String tips = getStringPref(EXPORT_EVALUATE_TIPS);
            if (!tips.equals("")) {
                count = Integer.parseInt(tips);
            }
        } catch (Exception e) {
        }
        count++;
        putPref(EXPORT_EVALUATE_TIPS, "" + count);
    }

    //第2次启动及之后每逢5的倍数次启动时提示
    static public boolean getMainLaunchTips() {
        // The first call stores 1 and returns false. Later calls increment and then test, so
        // stored counts give 2 → true, 3 → false, 4 → false, 5 → true, 10 → true. A parse error
        // returns true without writing, so corrupt text shows the tip on every launch.
        try {
            String tmp = getStringPref(MAIN_LAUNCH_TIPS);
            if ("".equals(tmp)) {
                putMainLaunchTips(1);
                return false;
            }
            int count = Integer.parseInt(tmp);
            ++count;
            putMainLaunchTips(count);
            return (count == 2 || count % 5 == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Overwrites the launch count used by getMainLaunchTips. Writing 1 makes the next call reach 2
     * and show the tip.
     */
    static public boolean putMainLaunchTips(int count) {
        return putPref(MAIN_LAUNCH_TIPS, "" + count);
    }

    /**
     * Uses a typed boolean entry rather than text, so it must be read through
     * getIsEvaluateTipsPopup.
     */
    static public boolean putIsEvaluateTipsPopup(boolean is_popup) {
        return putBooleanPref(IS_EVALUATE_TIPS_POPUP, is_popup);
    }

    /**
     * Defaults to true until putIsEvaluateTipsPopup has written a value.
     */
    static public boolean getIsEvaluateTipsPopup() {
        return getBooleanPref(IS_EVALUATE_TIPS_POPUP, true);
    }

    /**
     * The key is suffixed with id; for example, id 1 gives "capture_select_video_dpi1". Each id
     * keeps its own value, which is "" when never set.
     */
    static public String getCaptureSelectVideoDpi(int id) {
        String dpi = "";
        try {
            dpi = getStringPref(CAPTURE_SELECT_VIDEO_DPI + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Writes under the same id-suffixed key that getCaptureSelectVideoDpi reads.
     */
    static public boolean putCaptureSelectVideoDpi(String dpi, int id) {
        return putPref(CAPTURE_SELECT_VIDEO_DPI + id, dpi);
    }

    /**
     * Photo sizes use their own id-suffixed keys, separate from video. The result is "" when never
     * set.
     */
    static public String getCaptureSelectPhotoDpi(int id) {
        String dpi = "";
        try {
            dpi = getStringPref(CAPTURE_SELECT_PHOTO_DPI + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Writes under the same id-suffixed key that getCaptureSelectPhotoDpi reads.
     */
    static public boolean putCaptureSelectPhotoDpi(String dpi, int id) {
        return putPref(CAPTURE_SELECT_PHOTO_DPI + id, dpi);
    }

    /**
     * Same count-and-write pattern, with POPHINT_GIFGURU_COUNT (1) as the limit: true on the first
     * call, which stores 1, and false afterward.
     */
    static public boolean getMyStudioShowGifGuruFlag() {
        int pop_count = 0;
        boolean flag = false;
        try {
            String pop_count_str = getStringPref(SHOW_GIFGURU_MYSTUDIO);
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_GIFGURU_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(SHOW_GIFGURU_MYSTUDIO, "" + pop_count);
        }
        return flag;
    }

    /**
     * Same pattern with POPHINT_COUNT (2): true twice, then false. Bad text is treated as 0.
     */
    static public boolean getClickToSetImageDurationFlag() {
        int pop_count = 0;
        boolean flag = false;
        try {
            String pop_count_str = getStringPref(CLICK_TO_SET_IMAGE_DURATION);
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CLICK_TO_SET_IMAGE_DURATION, "" + pop_count);
        }
        return flag;
    }

    /**
     * 视频剪辑界面变速预览提示,最多显示两次
     */
    static public boolean getEditorClipShowVideoSpeedTipFlag() {
        // The parsing sits outside any try block, so a stored non-numeric value throws
        // NumberFormatException to the caller instead of resetting the count. Otherwise the method
        // returns true on the first two calls.
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG);
        pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * 静音提示,只显示两次
     */
    static public boolean getClickToVideoMuteFlag() {
        // Also parses without a catch, so bad text throws to the caller. The limit is
        // POPHINT_COUNT (2).
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CLICK_TO_VIDEO_MUTE_FLAG);
        pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CLICK_TO_VIDEO_MUTE_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * 在滤镜界面显示“点击缩略图选取单个应用”,出现一次后不再显示
     */
    static public boolean getConfigFilterSelectAClipFlag() {
        // The limit is PROEDIT_POPHINT_COUNT_ONE (1): the first call returns true and stores 1. As
        // in the two methods above, parsing is not wrapped in a catch.
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CONFIG_FILTER_SELECT_A_CLIP_FLAG);
        pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPHINT_COUNT_ONE) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CONFIG_FILTER_SELECT_A_CLIP_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * The limit is PROEDIT_POPHINT_COUNT (2) with no catch around the parse. This one also writes
     * no log line.
     */
    static public boolean getPreviewTrimAddDragAxisFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG);
        pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        if (pop_count < PROEDIT_POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * Here the read happens outside the try but the parse happens inside it, so bad text counts as
     * 0 and the tip shows again. The limit is two showings.
     */
    static public boolean getRemoveOriginalVoiceCntFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(REMOVE_ORIGINAL_VOICE_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(REMOVE_ORIGINAL_VOICE_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * A boolean entry that defaults to true. The first call returns true and writes false; every
     * later call returns false.
     */
    static public boolean isFirstClickFastSetting() {
        boolean isFirst = getBooleanPref(CLICK_FAST_SETTING_WITH_FLAG, true);
        if (isFirst) {
            putBooleanPref(CLICK_FAST_SETTING_WITH_FLAG, false);
        }
        return isFirst;
    }

    /**
     * The limit is PROEDIT_POPBUTTTONHINT_COUNT (1): one showing, then false. Bad text restarts
     * the count at 0.
     */
    static public boolean getClickGlobalSettingWithFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CLICK_GLOBAL_SETTING_WITH_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CLICK_GLOBAL_SETTING_WITH_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing, under its own key, with the same catch-and-reset behaviour.
     */
    static public boolean getSwitchTextTipFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(SWITCH_TEXT_TIP_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(SWITCH_TEXT_TIP_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * Two showings (POPHINT_COUNT), tracked separately from the transition variant below.
     */
    static public boolean getClickGlobalSettingWithFilterFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CLICK_GLOBALSETTING_WITH_filter_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CLICK_GLOBALSETTING_WITH_filter_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * Two showings (POPHINT_COUNT) under the transition key.
     */
    static public boolean getClickGlobalSettingWithTransFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CLICK_GLOBALSETTING_WITH_trans_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < POPHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CLICK_GLOBALSETTING_WITH_trans_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * Reads the raw value directly from EnToolMmkv in PREFER_NAME. TextUtils.isEmpty treats null
     * and "" alike, and both give true. Any other value gives true only if it is exactly "A",
     * which is case-sensitive, so "a" or "B" give false.
     */
    static public boolean getFirebaseRemoteSubSingle() {
        String tmp = EnToolMmkv.INSTANCE.get(PREFER_NAME, FIREBASE_REMOTE_CONFIG_PARA, "");
        if (TextUtils.isEmpty(tmp)) {
            return true;
        }
        return TextUtils.equals("A", tmp);
    }

    /**
     * Reads the value under FIREBASE_REMOTE_CONFIG_AD_SHOW. Empty or null gives false, and only
     * the exact text "A" gives true.
     */
    static public boolean getFirebaseRemotePurchaseValue() {
        String tmp = EnToolMmkv.INSTANCE.get(PREFER_NAME, FIREBASE_REMOTE_CONFIG_AD_SHOW, "");
        if (TextUtils.isEmpty(tmp)) {
            return false;
        }
        return TextUtils.equals("A", tmp);
    }

    //Home界面推荐贴纸（模板）子母镜头字符串存储/读取
    static public String getPipStencilRecommendMaterialListStr() {
        // Returns the stored text, or "" when unwritten. Null is returned only if the read throws.
        String recommendListStr = null;
        try {
            String tmp = getStringPref(PIP_STENCIL_RECOMMEND_MATERIAL_LIST_STR);
            recommendListStr = tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendListStr;
    }

    /**
     * Null is normalised to "" before being stored.
     */
    static public boolean setPipStencilRecommendMaterialListStr(String recommendListStr) {
        if (recommendListStr == null) {
            recommendListStr = "";
        }
        return putPref(PIP_STENCIL_RECOMMEND_MATERIAL_LIST_STR, recommendListStr);
    }

    //获取虚拟相机开启时最大显示分辨率高度
    static public int getFuCameraMaxPreviewHeight(int def) {
        // Catches only NumberFormatException and returns def for unset or non-numeric text.
        String type = null;
        try {
            type = getStringPref(FU_CAMERA_MAX_PREVIEW_HEIGHT);
            if (type != null && !type.equals("")) {
                return Integer.parseInt(type);
            } else {
                return def;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }
    }

    //设置虚拟相机开启时最大显示分辨率高度
    static public boolean setFuCameraMaxPreviewHeight(int height) {
        // Stores the height as decimal text for getFuCameraMaxPreviewHeight.
        return putPref(FU_CAMERA_MAX_PREVIEW_HEIGHT, height + "");
    }

    /**
     * FU摄像头照片模式
     */
    static public boolean putFuCameraPreviewMode(boolean flag) {
        // Stores "true" or "false" for getFuCameraPreviewMode.
        return putPref(FU_CAMERA_PREVIEW_MODE, flag + "");
    }

    /**
     * Unwritten reads false, and so does any text other than "true".
     */
    static public boolean getFuCameraPreviewMode() {
        try {
            String result = getStringPref(FU_CAMERA_PREVIEW_MODE);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * FU摄像头是否为后置摄像头
     */
    static public boolean putFuCameraPreviewBackground(boolean flag) {
        // Stores "true" or "false" under FU_CAMERA_PREVIEW_INDEX, which
        // getFuCameraPreviewBackground reads.
        return putPref(FU_CAMERA_PREVIEW_INDEX, flag + "");
    }

    /**
     * Unwritten or unrecognised text reads false.
     */
    static public boolean getFuCameraPreviewBackground() {
        try {
            String result = getStringPref(FU_CAMERA_PREVIEW_INDEX);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //当天未显示过时返回true
    static public boolean isShowGoogleRetain() {
        // Compares today's date, formatted as yyyy-MM-dd in the device's default time zone, with
        // the stored one. The stored value changes only through putShowGoogleRetainTime, so this
        // keeps returning true all day until that has been called.
        String time = getStringPref("showGoogleRetainTime", "");
        String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return time.equals("") || !currentTime.equals(time);
    }

    /**
     * Writes today's date in the same yyyy-MM-dd form, so that the string comparison in
     * isShowGoogleRetain matches for the rest of that day.
     */
    static public void putShowGoogleRetainTime() {
        putPref("showGoogleRetainTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    //录制分享结果弹层美化按钮是否显示标识
    static public boolean setShareResultBeautifyFlag(boolean flag) {
        // Stores "true" or "false" for getShareResultBeautifyFlag.
        return putPref(SHARE_RESULT_BEAUTIFY_FLAG, flag + "");
    }

    /**
     * Parses the text directly. An unwritten key reads false.
     */
    static public boolean getShareResultBeautifyFlag() {
        boolean flag = false;
        try {
            String tmp = getStringPref(SHARE_RESULT_BEAUTIFY_FLAG);
            flag = Boolean.parseBoolean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Stores "true" or "false" for getShareResultShareFlag.
     */
    static public boolean setShareResultShareFlag(boolean flag) {
        return putPref(SHARE_RESULT_SHARE_FLAG, flag + "");
    }

    /**
     * Parses the text directly. An unwritten key reads false.
     */
    static public boolean getShareResultShareFlag() {
        boolean flag = false;
        try {
            String tmp = getStringPref(SHARE_RESULT_SHARE_FLAG);
            flag = Boolean.parseBoolean(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    //视频剪辑多个片段操作是否应用到其他片段
    static public void setCheckApplyAllClip(boolean check) {
        // Uses a typed boolean entry, so it must be read through getCheckApplyAllClip, which
        // defaults to false.
        putBooleanPref(CLIP_ADJUST_APPLY_ALL, check);
    }

    static public boolean getCheckApplyAllClip() {
        return getBooleanPref(CLIP_ADJUST_APPLY_ALL, false);
    }

    /**
     * Same first-time pattern as isFirstShowTips, fixed to FIRST_SHOW_TRANS_PIN_TOP. It returns
     * true once and false afterward.
     */
    static public boolean isFirstShowPinTopTips() {
        boolean isFirst = getBooleanPref(FIRST_SHOW_TRANS_PIN_TOP, true);
        if (isFirst) {
            putBooleanPref(FIRST_SHOW_TRANS_PIN_TOP, false);
        }
        return isFirst;
    }

    /**
     * A first-time check for any key the caller chooses, such as FIRST_SHOW_FILTER_PIN_TOP. The
     * first call returns true and writes false, and each later call returns false.
     */
    static public boolean isFirstShowTips(String eventKey) {
        boolean isFirst = getBooleanPref(eventKey, true);
        if (isFirst) {
            putBooleanPref(eventKey, false);
        }
        return isFirst;
    }

    /**
     * The first call returns true and stores false. The log line records the value read before
     * that write.
     */
    static public boolean isFirstShowScaleTrackGuidePop() {
        boolean isFirst = getBooleanPref(GIF_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG, true);
        EdLog.i(TAG, "pop isFirst=" + isFirst);
        if (isFirst) {
            putBooleanPref(GIF_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG, false);
        }
        return isFirst;
    }

    /**
     * The same one-time pattern under its own key, also logging the value read.
     */
    static public boolean isFxFirstShowScaleTrackGuidePop() {
        boolean isFirst = getBooleanPref(FX_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG, true);
        EdLog.i(TAG, "pop isFirst=" + isFirst);
        if (isFirst) {
            putBooleanPref(FX_STR_DRAW_TEXT_POPBTN_WINDOW_FLAG, false);
        }
        return isFirst;
    }

    /**
     * One-time check with no logging: true on the first call, false after.
     */
    static public boolean isCoverFirstShowScaleTrackGuidePop() {
        boolean isFirst = getBooleanPref(COVER_ZOOM_POPBTN_WINDOW_FLAG, true);
        if (isFirst) {
            putBooleanPref(COVER_ZOOM_POPBTN_WINDOW_FLAG, false);
        }
        return isFirst;
    }

    /**
     * One-time check for the overlay guide: true on the first call, false after.
     */
    static public boolean isFirstShowVideoOverlayGuidePop() {
        boolean isFirst = getBooleanPref(VIDEO_OVERLAY_POP_GUIDE, true);
        if (isFirst) {
            putBooleanPref(VIDEO_OVERLAY_POP_GUIDE, false);
        }
        return isFirst;
    }

    /**
     * One showing (PROEDIT_POPBUTTTONHINT_COUNT). Bad text restarts the count at 0.
     */
    static public boolean getEditorPopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITOR_POPBTN_WINDOW_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITOR_POPBTN_WINDOW_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under its own key, with the same reset-on-bad-text behaviour.
     */
    static public boolean getEditorThemePopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITOR_THEME_POPBTN_WINDOW_FULLSCREEN_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITOR_THEME_POPBTN_WINDOW_FULLSCREEN_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under its own key.
     */
    static public boolean getMaterialTabPopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(MATERIAL_TAB_POPBTN_WINDOW_FULLSCREEN_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(MATERIAL_TAB_POPBTN_WINDOW_FULLSCREEN_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under its own key.
     */
    static public boolean getConfigVoiceChangePopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(CONFIG_VOICE_CHANGE_POPBTN_WINDOW_FULLSCREEN_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(CONFIG_VOICE_CHANGE_POPBTN_WINDOW_FULLSCREEN_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing. Each of the clip-editor tips keeps a separate key, so showing one does not
     * affect the others.
     */
    static public boolean getEditorClipDurationPopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITORCLIP_POPBTN_DURATION_WINDOW_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITORCLIP_POPBTN_DURATION_WINDOW_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under the trim key.
     */
    static public boolean getEditorClipTrimPopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITORCLIP_POPBTN_TRIM_WINDOW_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITORCLIP_POPBTN_TRIM_WINDOW_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under the zoom key.
     */
    static public boolean getEditorClipZoomPopBtnWindowFlag() {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITORCLIP_POPBTN_ZOOM_WINDOW_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITORCLIP_POPBTN_ZOOM_WINDOW_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * One showing under the reverse key, with the count kept in PREFER_NAME like the others.
     */
    static public boolean getEditorClipReversePopBtnWindowFlag(Context context) {
        int pop_count = 0;
        boolean flag = false;
        String pop_count_str = getStringPref(EDITORCLIP_POPBTN_REVERSE_WINDOW_FLAG);
        try {
            pop_count = pop_count_str.equals("") ? 0 : Integer.parseInt(pop_count_str);
        } catch (Exception e) {
        }
        EdLog.i(TAG, "pop count=" + pop_count);
        if (pop_count < PROEDIT_POPBUTTTONHINT_COUNT) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            pop_count++;
            putPref(EDITORCLIP_POPBTN_REVERSE_WINDOW_FLAG, "" + pop_count);
        }
        return flag;
    }

    /**
     * Defaults to -1 rather than 0, so a caller can tell an unwritten count from a stored 0. A
     * parse error also gives -1.
     */
    static public int getCheck4KVideoPlayNumber() {
        int value = -1;
        try {
            String tmp = getStringPref(CHECK_4K_VIDEO_PLAY_NUMBER_FLAG);
            if (tmp != null && !tmp.equals("")) {
                value = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stored as decimal text. Writing -1 makes it look unset to the getter.
     */
    static public boolean setCheck4KVideoPlayNumber(int value) {
        return putPref(CHECK_4K_VIDEO_PLAY_NUMBER_FLAG, "" + value);
    }

    /**
     * -1 when unset or unparseable, as with the 4K counter.
     */
    static public int getCheck1080pVideoPlayNumber() {
        int value = -1;
        try {
            String tmp = getStringPref(CHECK_1080P_VIDEO_PLAY_NUMBER_FLAG);
            if (tmp != null && !tmp.equals("")) {
                value = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stored as decimal text for getCheck1080pVideoPlayNumber.
     */
    static public boolean setCheck1080pVideoPlayNumber(int value) {
        return putPref(CHECK_1080P_VIDEO_PLAY_NUMBER_FLAG, "" + value);
    }

    /**
     * -1 when unset or unparseable.
     */
    static public int getCheck4KVideoDecodeNumber() {
        int value = -1;
        try {
            String tmp = getStringPref(CHECK_4K_VIDEO_DECODE_NUMBER_FLAG);
            if (tmp != null && !tmp.equals("")) {
                value = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stored as decimal text for getCheck4KVideoDecodeNumber.
     */
    static public boolean setCheck4KVideoDecodeNumber(int value) {
        return putPref(CHECK_4K_VIDEO_DECODE_NUMBER_FLAG, "" + value);
    }

    /**
     * -1 when unset or unparseable.
     */
    static public int getCheck1080pVideoDecodeNumber() {
        int value = -1;
        try {
            String tmp = getStringPref(CHECK_1080P_VIDEO_DECODE_NUMBER_FLAG);
            if (tmp != null && !tmp.equals("")) {
                value = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stored as decimal text for getCheck1080pVideoDecodeNumber.
     */
    static public boolean setCheck1080pVideoDecodeNumber(int value) {
        return putPref(CHECK_1080P_VIDEO_DECODE_NUMBER_FLAG, "" + value);
    }

    /***************
     * 视频方向
     *************/
    static public int getVideoOrientation(int def) {
        // Returns def for an unset or non-numeric value, and the parsed int otherwise.
        String type = null;
        try {
            type = getStringPref(VIDEO_ORIENTATION);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text for getVideoOrientation.
     */
    static public boolean setVideoOrientation(int type) {
        return putPref(VIDEO_ORIENTATION, "" + type);
    }

    /***************
     * 视频分辨率
     *************/
    static public int getVideoResolution(int def) {
        // Returns def for an unset or non-numeric value.
        String type = null;
        try {
            type = getStringPref(VIDEO_RESOLUTION);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text. The display text is kept apart under VIDEO_RESOLUTION_STR, so the
     * two can drift unless both are written.
     */
    static public boolean setVideoResolution(int type) {
        return putPref(VIDEO_RESOLUTION, "" + type);
    }

    /**
     * An empty or unwritten value resolves to "720P". setVideoResolutionStr(null) stores "", so it
     * also reads back as "720P". Null is returned only when the read throws.
     */
    static public String getVideoResolutionStr() {
        try {
            String tmp = getStringPref(VIDEO_RESOLUTION_STR);
            if (tmp == null || tmp.isEmpty()) {
                tmp = "720P";
            }
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null is turned into "", which the getter then shows as its default label.
     */
    static public boolean setVideoResolutionStr(String videoStr) {
        if (videoStr == null) {
            videoStr = "";
        }
        return putPref(VIDEO_RESOLUTION_STR, videoStr);
    }

    /***************
     * 视频码率
     *************/
    static public int getVideoQuality(int def) {
        // Returns def for an unset or non-numeric value.
        String type = null;
        try {
            type = getStringPref(VIDEO_QUALITY);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text. The label under VIDEO_QUALITY_STR is written separately.
     */
    static public boolean setVideoQuality(int type) {
        return putPref(VIDEO_QUALITY, "" + type);
    }

    /**
     * An empty or unwritten value resolves to "5 Mbps". Null is returned only when the read
     * throws.
     */
    static public String getVideoQualityStr() {
        try {
            String tmp = getStringPref(VIDEO_QUALITY_STR);
            if (tmp == null || tmp.isEmpty()) {
                tmp = "5 Mbps";
            }
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null becomes "", which reads back as the "5 Mbps" default.
     */
    static public boolean setVideoQualityStr(String videoStr) {
        if (videoStr == null) {
            videoStr = "";
        }
        return putPref(VIDEO_QUALITY_STR, videoStr);
    }

    /***************
     * 视频帧率
     *************/
    static public int getVideoFPS(Context context, int def) {
        // Reads the frame rate from PREFER_NAME and falls back to def for unset or non-numeric
        // text.
        String type = null;
        try {
            type = getStringPref(VIDEO_FPS);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text for getVideoFPS.
     */
    static public boolean setVideoFPS(Context context, int type) {
        return putPref(VIDEO_FPS, "" + type);
    }

    /**
     * An empty or unwritten value resolves to "30 FPS". Null is returned only when the read
     * throws.
     */
    static public String getVideoFPSStr() {
        try {
            String tmp = getStringPref(VIDEO_FPS_STR);
            if (tmp == null || tmp.isEmpty()) {
                tmp = "30 FPS";
            }
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null becomes "", which reads back as the "30 FPS" default.
     */
    static public boolean setVideoFPSStr(String videoStr) {
        if (videoStr == null) {
            videoStr = "";
        }
        return putPref(VIDEO_FPS_STR, videoStr);
    }

    /**
     * Stores "true" or "false" for getIsVideoAudio.
     */
    static public boolean setIsVideoAudio(boolean flag) {
        return putPref(IS_VIDEO_AUDIO, "" + flag);
    }

    /**
     * Defaults to true when unwritten or when the read throws. Once written, only "true" reads as
     * true.
     */
    static public boolean getIsVideoAudio() {
        try {
            String result = getStringPref(IS_VIDEO_AUDIO);
            if ("".equals(result)) {
                return true;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * getAppIsNotfirstInstall reads false until this stores true.
     */
    static public boolean setAppIsNotfirstInstall(boolean flag) {
        return putPref(IS_FIRST_INSTALL, "" + flag);
    }

    /**
     * Stored under the key "1", the value of RECORDER_FLOAT_MODE.
     */
    static public boolean setIsRecorderFloatMode(boolean flag) {
        return putPref(RECORDER_FLOAT_MODE, "" + flag);
    }

    //未保存时为false,读取出错时为true
    static public boolean getIsRecorderFloatMode() {
        try {
            String result = getStringPref(RECORDER_FLOAT_MODE);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Unwritten, unrecognised text and a failed read all give false.
     */
    static public boolean getAppIsNotfirstInstall() {
        try {
            String result = getStringPref(IS_FIRST_INSTALL);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores "true" or "false" for getSmallLocationFloatWindow.
     */
    static public boolean setSmallLocationFloatWindow(boolean flag) {
        return putPref(SMALL_LOCATION_FLOAT_WINDOW, "" + flag);
    }

    /**
     * Defaults to true when unwritten or when the read throws.
     */
    static public boolean getSmallLocationFloatWindow() {
        try {
            String result = getStringPref(SMALL_LOCATION_FLOAT_WINDOW);
            if ("".equals(result)) {
                return true;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores "true" or "false" for getLandscape.
     */
    static public boolean setLandscape(boolean flag) {
        return putPref(SCREEN_LANDSCAPE, "" + flag);
    }

    /**
     * Defaults to true when unwritten or on error, so landscape is the starting mode.
     */
    static public boolean getLandscape() {
        try {
            String result = getStringPref(SCREEN_LANDSCAPE);
            if ("".equals(result)) {
                return true;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns def for an unset or non-numeric value.
     */
    static public int getVideoCountdownMode(int def) {
        String type = null;
        try {
            type = getStringPref(VIDEO_COUNTDOWN_MODE);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text for getVideoCountdownMode.
     */
    static public boolean setVideoCountdownMode(int type) {
        return putPref(VIDEO_COUNTDOWN_MODE, "" + type);
    }

    /**
     * Returns def for an unset or non-numeric value.
     */
    static public int getVideoCountdown(int def) {
        String type = null;
        try {
            type = getStringPref(VIDEO_COUNTDOWN);
            if (type != null && !type.equals("")) {
                return Integer.valueOf(type);
            } else {
                return def;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Stored as decimal text for getVideoCountdown.
     */
    static public boolean setVideoCountdown(int type) {
        return putPref(VIDEO_COUNTDOWN, "" + type);
    }

    /**
     * Stores "true" or "false" for getIsVideoFloatWindow.
     */
    static public boolean setIsVideoFloatWindow(boolean flag) {
        return putPref(IS_VIDEO_FLOAT_WINDOW, "" + flag);
    }

    /**
     * Unwritten, unrecognised text and a failed read all give false.
     */
    static public boolean getIsVideoFloatWindow() {
        try {
            String result = getStringPref(IS_VIDEO_FLOAT_WINDOW);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores "true" or "false" for getIsVideoCount.
     */
    static public boolean setIsVideoCount(boolean flag) {
        return putPref(IS_VIDEO_COUNT, "" + flag);
    }

    /**
     * Unwritten or unrecognised text gives false.
     */
    static public boolean getIsVideoCount() {
        try {
            String result = getStringPref(IS_VIDEO_COUNT);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores "true" or "false" for getIsStopByShakePhone.
     */
    static public boolean setIsStopByShakePhone(boolean flag) {
        return putPref(IS_STOP_BY_SHAKE_PHONE, "" + flag);
    }

    /**
     * Unwritten or unrecognised text gives false.
     */
    static public boolean getIsStopByShakePhone() {
        try {
            String result = getStringPref(IS_STOP_BY_SHAKE_PHONE);
            if ("".equals(result)) {
                return false;
            }
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key is written inline rather than as a constant, so getDraftBoxJsonFlag must spell it
     * the same way to find the value.
     */
    static public boolean setDraftBoxJsonFlag(boolean flag) {
        return putPref("draft_box_json_up_flag", "" + flag);
    }

    /**
     * Defaults to true until some text is written. After that, only "true" reads as true.
     */
    static public boolean getDraftBoxJsonFlag() {
        boolean newflag = true;
        try {
            String tmp = getStringPref("draft_box_json_up_flag");
            if (tmp != null && !tmp.equals("")) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /**
     * Checks only for "". An unwritten key reads false, and once written only "true" gives true.
     */
    static public boolean getNewMultiMusic() {
        boolean newflag = false;
        try {
            String tmp = getStringPref("new_multi_music");
            if (!"".equals(tmp)) {
                newflag = Boolean.parseBoolean(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newflag;
    }

    /**
     * Stores "true" or "false" under the inline key that getNewMultiMusic reads.
     */
    static public boolean putNewMultiMusic(boolean flag) {
        return putPref("new_multi_music", "" + flag);
    }

}

/*
 * Holds process-wide settings for the video editing engine: fixed limits and defaults as
 * constants, plus public static fields that other code reads and overwrites directly. Most getters
 * and setters simply wrap a static field. A few consult EnVideoEditor.INSTANCE on every call,
 * either for its debug state or for the screen size, so their results follow that singleton.
 * init(width, height) rewrites the input and output size caps, the hardware encode and decode
 * flags and the render-target scale flag from a screen size and the CPU core count, so code that
 * reads those fields should run after it. No field is synchronized.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.FxProtectWaterMarkEntity;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;

/**
 * Media 编辑处理 引擎初始化配置
 */
public class FxConfig {
    public static final String TAG = "FxConfig";

    public static final boolean self_export_size_test = true;

    public static final boolean PUBLIC_BETA_FLAG = false;

    public static final boolean OPENGLFOREGROUND = true;

    /**
     * 数字类关键配置参数
     */


    public static final float PIC_SCALE = 0.08f;// 图片的缩放比例
    public static final float NOSQARE1_THRESHOLD = 1.3f;
    public static final float NOSQARE2_THRESHOLD = 1.7f;

    public static final float PARTICLE_SPEED = 0.1f;

    public static final int FX_EFFECT_DEFUALT_COUNT = 2;
    public static final int COVERTITLE_EFFECT_DEFUALT_COUNT = 13;
    public static final int SUBTITLE_EFFECT_DEFUALT_COUNT = 15;
    public static final int VOICE_CHANGE_DEFUALT_COUNT = 5;
    public static final int FX_COUNT = 7;

    /**
     * 视频分享编码码率系数调整
     */
    public static float PIC_BASE_CODING_BITRATE_SCALOR = 30.0f;
    public static float PIC_TOP_CODING_BITRATE_SCALOR = 40.0f;
    public static float VIDEO_BASE_CODING_BITRATE_SCALOR = 18.0f;
    public static float VIDEO_TOP_CODING_BITRATE_SCALOR = 23.0f;

    /**
     * 下一代VBR极限码率系数调整
     */
    public static float PIC_BASE_CODING_BITRATE_SCALOR_NEXT = 40.0f;
    public static float PIC_TOP_CODING_BITRATE_SCALOR_NEXT = 55.0f;
    public static float VIDEO_BASE_CODING_BITRATE_SCALOR_NEXT = 23.0f;
    public static float VIDEO_TOP_CODING_BITRATE_SCALOR_NEXT = 36.0f;

    /**
     * VBR分享页码率系数优化调整
     */
    public static float PIC_BASE_CODING_BITRATE_SCALOR_VBR = 62.0f;
    public static float PIC_TOP_CODING_BITRATE_SCALOR_VBR = 63.0f;
    public static float VIDEO_BASE_CODING_BITRATE_SCALOR_VBR = 50.0f;
    public static float VIDEO_TOP_CODING_BITRATE_SCALOR_VBR = 52.0f;

    public static float PIC_BASE_CODING_BITRATE_SCALOR_NEXT_VBR = 70.0f;
    public static float PIC_TOP_CODING_BITRATE_SCALOR_NEXT_VBR = 75.0f;
    public static float VIDEO_BASE_CODING_BITRATE_SCALOR_NEXT_VBR = 68.0f;
    public static float VIDEO_TOP_CODING_BITRATE_SCALOR_NEXT_VBR = 68.0f;

    /**
     * VBR质量调节指数
     */
    public static int VIDEO_ENC_BITRATE_CONTROL_INDEX = 1;

    public static boolean VIDEO_ENC_BASELINE_OR_NOT = true;

    /**
     * 相机允许的滤镜个数
     */
    public static final int FILTER_COUNT_CAMERA = 31;

    /**
     * 视频编辑Activity总共允许的添加滤镜个数
     */
    public static int FILTER_COUNT = 5;

    // 字幕,屏幕上同时添加的最大数目
    public static final int NODE_SUB_OR_STICKER_MAX_COUNT = 5;
    public static final int NODE_SUB_OR_VIDEO_OVERLAY_MAX_COUNT = 3;
    /**
     * 字幕，字体添加个数限制
     */
    public static final int FONT_ADD_MAX_NUM = 100;
    /**
     * 默认的视频Play时的屏幕显示的宽高比例 ，即图片放大比例
     */
    public static int DEFAULT_PREVIEW_SCALE_VIDEO = 2;
    public static final int DEFAULT_PREVIEW_SCALE_IMAGE = 1;

    public static final int THEME_DEFUALT_SELECT_INDEX = 1;

    public static final int THEME_FADE_SELECT_INDEX = 2;

    public static final boolean CAPTURE_VIDEO_USE_MODE_RGBA = false;

    public static final int DEFAULT_STICKER_PREVIEW_STANDARD_SCREEN_WIDTH = 720;

    // 在720宽度的屏幕上贴图预览显示的大小
    public static final int DEFAULT_STICKER_PREVIEW_WIDTH = 128;
    public static final int DEFAULT_STICKER_PREVIEW_HEIGHT = 128;

    public static final int LOGO_WATER_GLOBAL_TYPE = 0;
    public static final int LOGO_WATER_THEME_TYPE = 1;

    public static final boolean USE_SUBTITLE_FADE = false;

    // 视频贴图默认预览大小
    public static final int DEFAULT_VIDEO_STICKER_PREVIEW_STANDARD_SCREEN_HEIGHT = 1280;
    public static final int DEFAULT_VIDEO_STICKER_PREVIEW_HEIGHT = 250;

    // 水印默认预览大小
    // 在720宽度的屏幕上水印预览显示的大小
    public static final int DEFAULT_WATERMARK_PREVIEW_WIDTH = 100;

    // 导入贴图允许的gif的最大长度
    public static final int STICKER_IMPORT_GIF_MAX_WIDTH = 512;

    /**
     * 默认的贴图和视频贴图是否进行淡入淡出
     */
    public static final boolean USE_STICKER_FADE = false;

    /**
     * 保存图片时最大的图片宽高像素（保持长宽比）
     */
    public static final int DEFAULT_CACHE_PICTRUE_MAX_WIDTH = 1280;
    public static final int DEFAULT_CACHE_PICTRUE_MAX_HEIGHT = 720;
    public static final int DEFAULT_CACHE_PICTRUE_MAX_WIDTH_PRO = 1920;
    public static final int DEFAULT_CACHE_PICTRUE_MAX_HEIGHT_PRO = 1080;

    public static final int CAMERA_FREEMEMORY_SPACE_LOW = 50;
    public static final int CAMERA_FREEMEMORY_SPACE_NO = 10;

    public static boolean VTEX_RENDER_TARGET_SUPPORT_OR_NOT = true;

    /**
     * Starting caps for exported video size (1080 × 1920 = 2073600 pixels). They are non-final
     * because init lowers both of them to the screen size when the screen area is smaller.
     */
    public static int MAX_OUTPUT_VIDEO_WIDTH = 1080;
    public static int MAX_OUTPUT_VIDEO_HEIGHT = 1920;

    public static int MAX_INPUT_VIDEO_WIDTH = 3112;
    public static int MAX_INPUT_VIDEO_HEIGHT = 4096;

    public static int MIN_4K_VIDEO_WH = 1088;

    /**
     * 视频播放/解码支持数量相关
     */
    public static int CHECK_VIDEO_PALY_VIEW_WH = 1;
    public static int CHECK_4K_VIDEO_PLAY_SUPPORT_NUM = 2;
    public static int CHECK_1080P_VIDEO_PLAY_SUPPORT_NUM = 2;
    public static int CHECK_VIDEO_DECODE_SUPPORT_NUM = 3;
    public static int MAX_4K_VIDEO_PLAY_SUPPORT_NUM = 2;
    public static int MAX_1080P_VIDEO_PLAY_SUPPORT_NUM = 10;
    public static int MAX_4K_VIDEO_DEC_SUPPORT_NUM = 2;
    public static int MAX_1080P_VIDEO_DEC_SUPPORT_NUM = 2;

    public static boolean isSupportPreparedPlayer = false;
    public static boolean isDoPreparedPlayer = false;
    public static boolean isDoublePlayMode = false;
    public static boolean isVideoCollageMode = false;

    public static boolean EXPORT_SIZE_MAXIMIZE_ENABLED = true;
    public static int MAX_EDITOR_VIDEO_WIDTH = 2176;
    public static int MAX_EDITOR_VIDEO_HEIGHT = 3840;
    public static boolean IS_OPEN_EXPORT_1080P = true;

    public static final int MIN_OUTPUT_VIDEO_WIDTH = 240;
    public static final int MIN_OUTPUT_VIDEO_HEIGHT = 320;

    public static int MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT = 480;
    public static int NOSQUARE1_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT = 480;
    public static int NOSQUARE2_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT = 360;

    /**
     * 硬编码支持的最小尺寸
     */
    public static final int MIN_HW_ENCODER_SUPPORT_WIDTH = 176;
    public static final int MIN_HW_ENCODER_SUPPORT_HEIGHT = 144;

    /**
     * init replaces the default input size only when the screen width is strictly greater than
     * this value. For example, width 1440 keeps 1088 × 1920, while width 1536 replaces it with the
     * screen size.
     */
    public static final int INPUT_THESHOLD_VIDEO_WIDTH = 1446;

    /**
     * 默认输入视频最大尺寸，init中宽度大于INPUT_THESHOLD_VIDEO_WIDTH时替换为传入尺寸
     */
    public static int MAX_DEFAULT_INPUT_VIDEO_WIDTH = 1088;
    /**
     * Set by init together with the width from the same call, so the pair holds either both
     * defaults or both screen values.
     */
    public static int MAX_DEFAULT_INPUT_VIDEO_HEIGHT = 1920;

    /**
     * init uses the product of this pair, 480 × 800 = 384000 pixels, as the screen area at or
     * below which hardware encoding and decoding are switched off.
     */
    public static final int PIXEL480_INPUT_VIDEO_MAX_WIDTH = 480;
    public static final int PIXEL480_INPUT_VIDEO_MAX_HEIGHT = 800;

    public static final int PIXEL720_INPUT_VIDEO_MAX_WIDTH = 720;
    public static final int PIXEL720_INPUT_VIDEO_MAX_HEIGHT = 1280;
    public static final boolean CLIP_WHITELINE_REPAIR = true; // 白线修复
    public static float SCALE_4_GAUSS_WHITELINE_REPAIR = 1.1f; // 高斯模糊增加放大比例，用于消除1像素白线
    public static final int GPU_UNKOWN_MODE = 0;
    public static final int GPU_FOREGROUND_MODE = 1;
    public static final int GPU_BACKGROUND_RGB565_MODE = 2;
    public static final int GPU_BACKGROUND_RGBA8888_MODE = 3;
    /**
     * Evaluates to 209800000. It is a long, so the value can be compared with byte counts larger
     * than an int holds.
     */
    public static final long MEM_SIZE_LOW_THESHOLD = 200000000 + 9800000;
    public static final int BACKGROUND_MODE_CPU_MIN_NUM = 2;
    public static final int BACKGROUND_MODE_CPU_MIN_FREQUENCY = 1000000;
    public static final int BACKGROUND_COLOR_NULL = 0;
    public static final int BACKGROUND_COLOR_WHITE = 1;
    public static final int BACKGROUND_COLOR_BLACK = 2;
    public static final int BACKGROUND_COLOR_GAUSE = 3;
    /**
     * Initial value of background_color, and equal to BACKGROUND_COLOR_GAUSE (3).
     */
    public static final int DEFAULT_BACKGROUND_COLOR = BACKGROUND_COLOR_GAUSE;
    // 导出时最大的FPS
    public static final int MAX_VIDEO_CODING_FRAMERATE = 30;
    public static final int MPEG4_ENCODING_MODE = 0;
    public static final int AVC_ENCODING_MODE = 1;
    public static final int PARTICLE_NUM = 8;
    public static final int PARTICLE_ANGLE_FROM = 0;
    public static final int PARTICLE_ANGLE_TO = 90;
    public static final boolean AUTO_PLAY_VIDEO_WHEN_ENTER_EDITORACTIVITY = true;
    public static final int FF_VIDEO_ENCODE_MAX_WIDTH = 1920;
    public static final int FF_VIDEO_ENCODE_MAX_HEIGHT = 1080;
    public static final int FF_VIDEO_PREVIEW_TIME = 4000;
    public static final int FF_VIDEO_EXPORT_FFVIDEO_MIN_TIME = 1000;
    /**
     * Evaluates to 300000.
     */
    public static final int FF_VIDEO_TOO_LONG_TIP_TIME = 5 * 60 * 1000;
    public static final int SPLIT_VIDEO_MIN_TIME = 1000;
    /**
     * Evaluates to 180000.
     */
    public static final int REVERSE_VIDEO_PRO_BUY_TIP_TIME = 3 * 60 * 1000;
    public static final int MEDIA_CLIPARRAY_MAXSIZE_IMG = 500;
    public static final int MEDIA_CLIPARRAY_MAXSIZE_VOICE = 50;
    public static final int MEDIA_CLIPARRAY_MAXSIZE_VIDEO = 60;
    public static boolean ENABLE_SYSTEM_WINDOW_ALERT_PERMISSION_BG_MODE = true;
    public static final boolean isAdBannerTest = false;
    public static final boolean isAdWallTest = false;
    public static final boolean isCDNTest = false;
    public static final boolean isShowShufflePage = false;
    public static final boolean isFileScanAlbumService = true;
    public static final boolean isDownMaterialReport = true;
    public static final String CDNURL_SUFFIX = ".cloudfront";
    public static final int VIDEO_MODE_INVALIDATE = -1;
    public static final int VIDEO_MODE_WIDESCREEN = 0;
    public static final int VIDEO_MODE_SQUARE = 1;
    public static final int VIDEO_MODE_VERTICAL = 2;
    public static final String CDNURL_ALIYUNCONF_SUFFIX = "cdnconfdynamic";
    public static final String CDNURL_ALIYUNZONE_SUFFIX = "cdnzonedynamic";
    public static final boolean isVSTest = false;
    /**
     * VID_DEC_FMT_RGBA888_MODE表示android硬解解码得到RGBA数据直接输出 VID_DEC_FMT_RGB565_MODE表示android硬解解码得到RGB565数据jni里面转换得到RGBA数据输出
     */
    public static final int VID_DEC_FMT_UNKOWN_MODE = -1;
    public static final int VID_DEC_FMT_RGB565_MODE = 0;
    public static final int VID_DEC_FMT_RGBA888_MODE = 1;
    // 是否为调试版本
    public static boolean is_debug = false;
    public static boolean AUTO_NOBGCOLOR_MODE_CUT_CLIP = false;
    public static final boolean USE_WATERMARK_FADE = true;
    public static float BK_COLOR_RED_VALUE = 0;
    public static float BK_COLOR_GREEN_VALUE = 0;
    public static float BK_COLOR_BLUE_VALUE = 0;
    static public boolean isAddNodeStatus = false;
    public static int editor_tool_count = 9;
    public static boolean dump_render_output_bmp_enabled = false;
    public static boolean export_size_same_to_preview_enabled = false;
    /**
     * All 32 bits are set, so as a Java int this value is -1; in ARGB it is opaque white.
     */
    public static int openglview_background_color = 0xffffffff;

    public static boolean USE_PICTURE_ANIMATION = true;
    /**
     * Starts at DEFAULT_PREVIEW_SCALE_IMAGE (1). It changes only through setDefaultPreviewScale,
     * which rejects values that are not positive.
     */
    private static int default_preview_scale = DEFAULT_PREVIEW_SCALE_IMAGE;
    /**
     * Private and read only through getOutPutDisplayMoreTimeInfo, which hides it outside debug
     * mode. That getter reports false in release even though the field itself starts as true.
     */
    private static boolean output_display_more_timeinfo = true;
    public static boolean current_gause_background_enable = true;

    /**
     * 硬件编解码相关设置
     */
    public static boolean video_hw_encode_enable = false;
    public static boolean video_hw_encode_enable_bak = false;

    public static boolean video_hw_encode_auto_flag = false;
    public static boolean video_hw_decode_enable = false;

    public static boolean video_hw_decode_enable_bak = false;
    public static boolean video_hw_decode_encode_asymutex_enable = false;
    public static boolean video_hw_decode_preset_enable = false;
    public static boolean video_hw_encode_preset_enable = false;
    public static boolean RGB_OUTPUTMODE_PRESET = false;
    public static boolean advanced_video_encoding_enabled = false;

    /**
     * 导出默认的视频编码类型
     */
    public static int video_encode_type = 0;

    /**
     * 编辑器预览动态平台自适应OES模式绘制
     */
    public static boolean render_target_scale_mode_enabled = true;
    public static boolean videoMatrixIsNormalOrNot = true;

    public static int videoMatrixAbnormalCntr = 0;

    /**
     * 水印类型
     */
    public static int logoWaterType = 0;
    public static boolean isTheme3DLogoWater = false;
    public static boolean isGlobalLogoWater = false;

    public static boolean isEnableContinuousLoginRewardsFunc = false; // 是否开启连续登陆奖励功能;true=开启，false=关闭

    public static boolean isEventTest = false; // 历史旧活动,true=开启,false=关闭

    /**
     * 硬件全解码加速（支持RGBA模式的解码播放模式再考虑硬件全解码逻辑）
     */
    public static boolean hwUltraHDDecodingAndHwHDEncodingEnabled = true;
    public static boolean hwHDDecodingAndHwHDEncodingEnabled = true;


    /**
     * Starts at DEFAULT_BACKGROUND_COLOR (3). setBackgroundColor writes it without checking it
     * against the BACKGROUND_COLOR_* values.
     */
    public static int background_color = DEFAULT_BACKGROUND_COLOR;


    public static boolean is_always_refresh_hongmi = false;
    public static int draft_box_handler_max_size = 50;

    public static boolean dump_front_render_output_bmp_enabled = false;

    public static boolean is_support_multi_audio_volume = true;
    public static boolean is_support_gradual_audio_volume = true;
    public static boolean avc_encode_enabled = false;

    public static boolean gause_background_enable = true;
    public static int standardGaussViewSize = 256;

    public static int VIDEO_H265_ASC_NOT_FROMT = 0x48323635;
    public static int VIDEO_4F505553_NOT_FROMT = 0x4F505553;

    /**
     * pro_tip文案显示
     */
    public static String fxToastStr = "";

    private static int gpuSupportMaxImageCacheNum = 0;

    public static int TRIM_TRANSCODE_FRAME = 1;

    public static boolean pwd = true;

    /**
     * 视频码率控制ID
     */
    private static int rcId = 2;

    /**
     * A single instance created when the class loads and shared by every caller. Changes made
     * through this reference are seen everywhere.
     */
    public static FxProtectWaterMarkEntity fxProtectWaterMarkEntity = new FxProtectWaterMarkEntity();

    /**
     * Stores the flag only when the engine reports debug mode; in any other mode the call changes
     * nothing. The context argument is not read.
     */
    public static void setOutPutDisplayMoreTimeInfo(Context context,
                                                    boolean info) {
        if (EnVideoEditor.INSTANCE.isDebug()) {
            output_display_more_timeinfo = info;
        }
    }

    /**
     * Returns the stored flag in debug mode and false otherwise. A release build therefore always
     * sees false, whatever was set earlier.
     */
    public static boolean getOutPutDisplayMoreTimeInfo(Context context) {
        if (EnVideoEditor.INSTANCE.isDebug()) {
            return output_display_more_timeinfo;
        } else {
            return false;
        }
    }

    /**
     * A zero or negative scale is ignored and the previous value is kept, so the stored scale
     * stays at least 1.
     */
    public static void setDefaultPreviewScale(int scale) {
        if (scale > 0) {
            default_preview_scale = scale;
        }
    }

    public static int getDefaultPreviewScale() {
        return default_preview_scale;
    }

    /**
     * Returns false on every call, whatever the context.
     */
    public static boolean getOutPutDisplayMoreTimeInfoToUmeng(Context context) {
        return false;
    }

    /**
     * Outside debug mode this clears the public flag itself, not just the value it returns. The
     * flag then stays false on later calls, even in debug mode, unless other code sets it back to
     * true.
     */
    public static boolean getOutPutDisplaySettingBgExportModeNewFlag(
            Context context) {
        if (!EnVideoEditor.INSTANCE.isDebug()) {
            DISPLAY_SETTING_BG_EXPORT_MODE_NEW = false;
        }
        return DISPLAY_SETTING_BG_EXPORT_MODE_NEW;
    }

    public static boolean DISPLAY_SETTING_BG_EXPORT_MODE = false;
    /**
     * Starts true, but the first call to getOutPutDisplaySettingBgExportModeNewFlag outside debug
     * mode forces it to false.
     */
    public static boolean DISPLAY_SETTING_BG_EXPORT_MODE_NEW = true;

    /**
     * isWidth false返回高
     */
    public static int getProDefaultCachePictrueMaxWH(boolean isWidth) {
        // Picks the cap from the engine's reported width alone. A width of 1080 or more gives 1920
        // or 1080; anything less, including 0 before the size is known, gives 1280 or 720. For
        // example, width 720 with isWidth true returns 1280.
        if (EnVideoEditor.INSTANCE.getWidth() >= 1080) {
            if (isWidth) {
                return DEFAULT_CACHE_PICTRUE_MAX_WIDTH_PRO;
            } else
                return DEFAULT_CACHE_PICTRUE_MAX_HEIGHT_PRO;
        } else {
            if (isWidth) {
                return DEFAULT_CACHE_PICTRUE_MAX_WIDTH;
            } else
                return DEFAULT_CACHE_PICTRUE_MAX_HEIGHT;
        }
    }

    /**
     * isWidth false返回高
     */
    public static int getDefaultCachePictrueMaxWH(boolean isWidth) {
        // Starts from the larger cap, 1920 for width or 1080 for height, and then clamps it to the
        // screen.
        int maxValue;
        if (isWidth) {
            maxValue = DEFAULT_CACHE_PICTRUE_MAX_WIDTH_PRO;
        } else {
            maxValue = DEFAULT_CACHE_PICTRUE_MAX_HEIGHT_PRO;
        }

        // The width cap uses the longer screen side and the height cap uses the shorter one, so
        // the result does not depend on orientation. For a 720 × 1280 screen, width gives
        // min(1920, 1280) = 1280 and height gives min(1080, 720) = 720.
        if (isWidth) {
            int screenWidth = Math.max(EnVideoEditor.INSTANCE.getWidth(),
                    EnVideoEditor.INSTANCE.getHeight());
            // A non-positive side, such as before the screen size is set, leaves the larger cap in
            // place instead of clamping it to 0.
            if (screenWidth > 0) {
                maxValue = Math.min(maxValue, screenWidth);
            }
        } else {
            int screenHeight = Math.min(EnVideoEditor.INSTANCE.getWidth(),
                    EnVideoEditor.INSTANCE.getHeight());
            if (screenHeight > 0) {
                maxValue = Math.min(maxValue, screenHeight);
            }
        }
        return maxValue;
    }

    /**
     * Returns a fixed count, 16 when exporting and 50 otherwise, without looking at the device.
     */
    public static int getGpuMemMaxSupportImgNum(boolean isOutPutMode) {
        if (isOutPutMode) {
            return 16;
        } else {
            return 50;
        }
    }

    public static int getVideoRateControlId() {
        return rcId;
    }

    /**
     * Accepts any id without a range check and always reports success.
     */
    public static boolean setVideoRateControlId(int id) {
        rcId = id;
        return true;
    }

    public static void setGauseBackgroundState(boolean enable) {
        gause_background_enable = enable;
    }

    public static boolean getGauseBackgroundState() {
        return gause_background_enable;
    }

    public static void setBackgroundColor(int color) {
        background_color = color;
    }

    public static int getBackgroundColor() {
        return background_color;
    }

    /**
     * 根据屏幕尺寸调整默认输入/输出视频尺寸及硬编解码、渲染模式开关
     */
    public static void init(int width, int height) {
        // Only a screen wider than 1446 replaces the default input size; smaller screens keep 1088
        // × 1920. The height is taken as given, with no check of orientation.
        if (width > INPUT_THESHOLD_VIDEO_WIDTH) {
            MAX_DEFAULT_INPUT_VIDEO_WIDTH = width;
            MAX_DEFAULT_INPUT_VIDEO_HEIGHT = height;
        }

        // Compares areas, not single sides. For a 720 × 1280 screen, 921600 is less than 2073600,
        // so the output caps become 720 × 1280. A screen larger than the current caps leaves them
        // unchanged, so repeated calls can only lower them.
        if (FxConfig.MAX_OUTPUT_VIDEO_HEIGHT
                * FxConfig.MAX_OUTPUT_VIDEO_WIDTH > width * height) {
            FxConfig.MAX_OUTPUT_VIDEO_WIDTH = width;
            FxConfig.MAX_OUTPUT_VIDEO_HEIGHT = height;
        }

        // This branch only turns both hardware flags off and never turns them on. For example, a
        // 480 × 800 screen (384000 pixels) disables them, while 540 × 960 leaves whatever other
        // code set.
        if (width * height <= PIXEL480_INPUT_VIDEO_MAX_WIDTH
                * PIXEL480_INPUT_VIDEO_MAX_HEIGHT) {
            video_hw_encode_enable = false;
            video_hw_decode_enable = false;
        }

        // Four or more cores turn the render-target scale mode off, and fewer turn it on. Each
        // call overwrites any earlier value of the flag.
        int numCore = DeviceUtil.getNumCores();
        if (numCore >= 4) {
            render_target_scale_mode_enabled = false;
        } else {
            render_target_scale_mode_enabled = true;
        }
    }
}

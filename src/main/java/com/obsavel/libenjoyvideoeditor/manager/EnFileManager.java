/*
 * Builds file-system paths for the editor from static state that initEditorDir sets up: a base
 * directory plus a visible root folder and a hidden root folder (the same folder name with a
 * leading dot). Most getters put together a path under one of the two roots and pass the directory
 * to FileUtil.mkdirs before returning it. initEditorDir therefore has to run before any path
 * getter; until then directoryPath is empty and paths start at the separator. Other helpers derive
 * cache file names, export names and bitmaps, and place a default theme image.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.obsavel.libgeneral.encrypt.EnToolMd5;

import hl.productor.fxlib.FxConfig;

import java.io.File;

/**
 * 文件路径管理类
 */
public class EnFileManager {

    /**
     * Folder names below are joined under the visible or hidden root; for example, with base
     * "/base" and workDirName "Editor", the temp directory is "/base/Editor/.tmp/".
     */
    private static final String APP_WORKSPACE_PATH = "workspace";
    private static final String APP_TMP_PATH = ".tmp";
    private static final String APP_IMAGECACHE_PATH = ".imagecache";
    private static final String DRAFT_BOX_JSON_DIR = "DraftBoxPrj";// 草稿箱项目数据目录
    public static final String VIDEO_OUTPUT_M4V_NAME = "encode.m4v";

    public static final String BLANK_AAC_NAME = "blank.aac";

    public static final String VIDEO_CAPTURE_OUTPUT_NAME = "videoCapture.jpg";
    public static final String COVER_CLIP_DIR = "cover_clip";

    private static File directoryFile = null;
    private static String directoryPath = "";
    private static boolean isDirectoryMounted = false;
    /**
     * Set by initEditorDir; until then it is empty, so the hidden name below starts out as just
     * ".".
     */
    public static String VIDEO_EDITOR_ROOT_PATH = "";
    public static String VIDEO_EDITOR_HIDDEN_PATH = "." + VIDEO_EDITOR_ROOT_PATH;

    // U3D字幕图片路径
    public static final String U3D_TEXT_PIC_PATH = "textPic" + File.separator;
    // 记录当前导出视频路径
    private static String videoOutPutPath = "";

    public static void initEditorDir(String mDirectoryPath, String workDirName) {
        directoryPath = mDirectoryPath;
        VIDEO_EDITOR_ROOT_PATH = workDirName;
        // Must be recomputed here because the field initializer ran while the root name was still
        // empty.
        VIDEO_EDITOR_HIDDEN_PATH = "." + VIDEO_EDITOR_ROOT_PATH;
        // Mount state is read once here, so later changes to external storage are not reflected by
        // isDirectoryMounted.
        isDirectoryMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取根目录
     * 
     * @return
     */
    public static File getDirectoryFile() {
        return new File(directoryPath);
    }

    public static String getDirectoryPath() {
        return directoryPath;
    }

    public static boolean isDirectoryMounted() {
        return isDirectoryMounted;
    }

    public static String getVideoEditorRootPath() {
        // Result always ends with a separator, e.g. "/base/Editor/"; callers append file names
        // directly.
        String rootPath = getDirectoryPath() + File.separator + VIDEO_EDITOR_ROOT_PATH + File.separator;
        FileUtil.mkdirs(rootPath);
        return rootPath;
    }

    public static String getVideoEditorRootPathHide() {
        // Unlike the visible root, this does not create the directory; getters built on it call
        // mkdirs themselves.
        return getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator;
    }

    public static String getVideoOutPutPath() {
        return videoOutPutPath;
    }

    public static void setVideoOutPutPath(String path) {
        videoOutPutPath = path;
    }

    /**
     * 草稿箱项目配置文件路径
     * 
     * @return 草稿箱项目配置文件路径
     */
    public static String getDraftDirPathJsonPrj() {
        // Lives under the hidden root, e.g. "/base/.Editor/workspace/DraftBoxPrj/".
        String saveDraftFileDirPath = getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator
                + APP_WORKSPACE_PATH + File.separator + DRAFT_BOX_JSON_DIR + File.separator;
        FileUtil.mkdirs(saveDraftFileDirPath);
        return saveDraftFileDirPath;
    }

    /**
     * 获取字幕特效目录
     * 
     * @return String
     */
    public static String getSubtitleStyleDir() {
        return "";
    }

    public static String getCoverSubtitleStyleDir() {
        return "";
    }

    /**
     * 统一的保护水印文件
     * 
     * @return 目录
     */
    public static String getProtectWaterMarkDir() {
        String dirPath = getVideoEditorRootPathHide() + "protectWaterMark" + File.separator;
        FileUtil.mkdirs(dirPath);
        return dirPath;
    }

    /**
     * Dump目录
     * 
     * @return String
     */
    public static String getDumpPath() {
        // Same directory that getDumpPath(null) returns.
        String tmpDir = getVideoEditorRootPath() + "dump" + File.separator;
        FileUtil.mkdirs(tmpDir);
        return tmpDir;
    }

    /**
     * app临时目录
     * 
     * @return app临时目录
     */
    public static String getAppTmpPath() {
        String tmpDir = null;
        String rootDir = getVideoEditorRootPath();
        if (rootDir != null) {
            tmpDir = rootDir + APP_TMP_PATH + File.separator;
            FileUtil.mkdirs(tmpDir);
        }
        return tmpDir;
    }

    /**
     * 视频输出文件的路径
     * 
     * @return m4v的文件全路径
     */
    public static String getVideoM4VName() {
        // Relies on getAppTmpPath ending in a separator, giving e.g.
        // "/base/Editor/.tmp/encode.m4v".
        return getAppTmpPath() + VIDEO_OUTPUT_M4V_NAME;
    }

    public static String getAppWorkSpacePath() {
        String tmpDir = null;
        String rootDir = getVideoEditorRootPath();
        if (rootDir != null) {
            tmpDir = rootDir + APP_WORKSPACE_PATH + File.separator;
            FileUtil.mkdirs(tmpDir);
        }
        return tmpDir;
    }

    /**
     * 隐藏的工作目录
     *
     * @return String
     */
    public static String getAppWorkSpaceHidePath() {
        String rootDir = getVideoEditorRootPathHide();
        // Hidden counterpart of getAppWorkSpacePath, e.g. "/base/.Editor/workspace/".
        String tmpDir = rootDir + APP_WORKSPACE_PATH + File.separator;
        FileUtil.mkdirs(tmpDir);
        return tmpDir;
    }

    public static String getImageCachePath(String originPath) {
        String filePath = getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator
                + APP_IMAGECACHE_PATH + File.separator;
        FileUtil.mkdirs(filePath);
        TimeUtil.setLastTimeMillis();
        // The cache size limit goes into the file name, so changing it yields a different cache
        // entry for the same source.
        int defaultWidth = FxConfig.getDefaultCachePictrueMaxWH(true);
        // 缓存文件名: 原路径md5 + 最大宽高 + 扩展名
        String fileName = EnToolMd5.INSTANCE.hashEncode16(originPath);

        // For source "a.jpg" with a limit of 1080, the name becomes "<hash>.1080.jpg" under the
        // hidden ".imagecache" folder.
        fileName += "." + defaultWidth + "." + FileUtil.getExtensionName(originPath);
        return filePath + fileName;
    }

    /**
     * ffjni添加静音音频文件路径
     *
     * @return 路径
     */
    public static String getBlankAacPath() {
        // Placed directly in the visible root; nothing here creates the file itself.
        return getVideoEditorRootPath() + BLANK_AAC_NAME;
    }

    /**
     * 新dump目录
     * 
     * @return
     */
    public static String getDumpPath(String index) {
        String tmpDir = getVideoEditorRootPath() + "dump" + File.separator;
        // A null index gives plain "dump/"; index "3" gives "dump/3/".
        if (index != null) {
            tmpDir = tmpDir + index + File.separator;
        }
        FileUtil.mkdirs(tmpDir);
        return tmpDir;
    }

    /**
     * 随语言变化的视频导出版名
     * 
     * @param ctx
     * @param newName
     * @return String
     */
    public static String getFileNameByCurrentLuanguge(Context ctx, String postfix, String newName) {
        // A null context yields an empty name instead of reading resources.
        if (ctx == null) {
            return "";
        }
        if (!TextUtils.isEmpty(newName)) {
            // A non-empty custom name gets a fixed ".mp4" suffix and ignores postfix.
            return newName + ".mp4";
        } else {
            // Otherwise the name is "Video_<date>_by_<app name>" followed by postfix, with the
            // date taken from the current time.
            return String.format("Video_%s_by_" + ctx.getResources().getString(R.string.app_name),
                    TimeUtil.getDate(TimeUtil.getCurTimeMillis(), false)) + postfix;
        }
    }

    /**
     * 获取出屏水印的文件全路径
     * 
     * @return 文件路径
     */
    public static String getProtectWaterMarkPath() {
        // The directory is created, but the png file itself is not.
        return getProtectWaterMarkDir() + "protectWatermark.png";
    }

    /**
     * 根据rid读取bitmap对象
     * 
     * @param resId
     * @return Bitmap
     */
    public static Bitmap getBitmapByRid(int resId) {
        return FileUtil.getBitmapByRid(ContextUtilKt.appContext, resId);
    }

    /**
     * 读取bitmap对象
     * 
     * @param path 文件路径
     * @return
     */
    public static Bitmap getBitmapByPath(String path) {
        return FileUtil.getBitmapFromSDFile(path, null);
    }

    /**
     * 读取bitmap对象
     * 
     * @param path 文件路径
     * @param bitmapOptions Options
     * @return
     */
    public static Bitmap getBitmapByPath(String path, BitmapFactory.Options bitmapOptions) {
        return FileUtil.getBitmapFromSDFile(path, bitmapOptions);
    }

    public static String getCaptureVideoSaveFilePath() {
        return getVideoEditorRootPath() + VIDEO_CAPTURE_OUTPUT_NAME;
    }

    /**
     * 封面视频目录
     * 
     * @return String
     */
    public static String getCoverClipPathDir() {
        // Has no trailing separator, unlike most directories here, so callers must add one before
        // a file name.
        String dirPath = getVideoEditorRootPath() + COVER_CLIP_DIR;
        FileUtil.mkdirs(dirPath);
        return dirPath;
    }

    /**
     * libavffmpeg日志文件目录
     * 
     * @return String
     */
    public static String getLibavffmpegErrorLogPathDir() {
        // Also lacks a trailing separator.
        String dirPath = getVideoEditorRootPathHide() + "glog";
        FileUtil.mkdirs(dirPath);
        return dirPath;
    }

    public static void initThemeImage() {
        // 不存在时拷贝透明图片作为1.png
        String themeFileName2 = getAppWorkSpaceHidePath() + "1.png";
        // Copies only when the file is missing, so repeated calls keep an existing 1.png.
        if (!FileUtil.isFile(themeFileName2)) {
            FileUtil.copyRawFileToSdcard(ContextUtilKt.appContext, R.raw.editor_transparent, themeFileName2);
        }
    }

}

/*
 * Resolves and prepares the on-disk folders and output file names for the editor, all hung off one
 * base directory cached in static fields. initBaseDirData must run first: it picks the
 * app-specific external files directory on Android Q and later and the shared external storage
 * root before that, and records the mount state. Every path getter except getFinishedVideoPath and
 * getDatabaseVideoShowPath builds on that cached base, so before initialisation they yield paths
 * under "" (for example "/dazhi"). Some getters pass their result to FileUtil.mkdirs before
 * returning; others only build the string and leave the leaf folder to the caller.
 */
package com.beldarex.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;

import java.io.File;

/**
 * VideoEditor应用文件目录管理类
 *
 */

public class VidFileManager {

    /**
     * 外部存储的共享根路径
     */
    public static final String SHARE_BASE_PATH = "/storage/emulated/0";
    // 视频保存路径 ， 存放到DCIM目录下
    public static final String VIDEO_OUTPUT_PATH = Environment.DIRECTORY_DCIM + File.separator + VidFileManager.APP_ROOT_PATH + File.separator;
    /**
     * Application隐藏目录名称根目录名称
     */
    public static final String APP_ROOT_PATH_HIDE = ".dazhi";
    /**
     * Application隐藏目录名称显示目录名称
     */
    public static final String VIDEOSHOW_APP_HIDE_PATH = File.separator + APP_ROOT_PATH_HIDE + File.separator;
    /**
     * 字体的目录文件夹名称
     */
    public static final String APP_FONTS_PATH = "fonts";
    /**
     * 生成的临时视频的文件夹
     */
    private static final String APP_TMP_PATH = ".tmp";
    /**
     * 工程模板数据库文件夹
     */
    private static final String APP_WORKSPACE_PATH = "workspace";
    /**
     * Application目录名称
     */
    public static final String APP_ROOT_PATH = "dazhi";
    /**
     * 工程保存intent key
     */
    public static final String MEDIA_DATA_SERIALIZABLE_EXTRA = "serializableMediaData";
    /**
     * Set only by initBaseDirData; stays null, with the path and state fields empty, until that
     * call succeeds.
     */
    private static File directoryFile = null;
    private static String directoryPath = "";
    private static String directoryState = "";
    private static boolean isDirectoryMounted = false;

    /**
     * Any exception, including a null directory from getExternalFilesDir, is caught and printed,
     * so the fields keep whatever values they held before the call.
     */
    public static void initBaseDirData(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                directoryFile = context.getExternalFilesDir(null);
            } else {
                directoryFile = Environment.getExternalStorageDirectory();
            }
            directoryPath = directoryFile.getAbsolutePath();
            directoryState = Environment.getExternalStorageState();
            // Records only whether the shared external storage state equals MEDIA_MOUNTED; nothing
            // here checks the app-specific directory used on Q and later.
            isDirectoryMounted = directoryState.equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDirectoryState() {
        return directoryState;
    }

    public static File getDirectoryFile() {
        return directoryFile;
    }

    public static boolean isDirectoryMounted() {
        return isDirectoryMounted;
    }

    public static String getDirectoryPath() {
        return directoryPath;
    }

    /**
     * 获取系统的根目录
     *
     * @return
     */
    public static String getSystemRootPath() {
        return getDirectoryPath();
    }

    /**
     * Application根目录路径
     *
     * @return
     */
    public static String getVideoEditorRootPath() {
        String rootPath = getSystemRootPath() + File.separator + APP_ROOT_PATH;
        FileUtil.mkdirs(rootPath);
        return rootPath;
    }

    /**
     * Application根隐藏目录路径
     *
     * @return
     */
    public static String getVideoEditorRootPathHide() {
        String rootPath = getSystemRootPath() + File.separator + APP_ROOT_PATH_HIDE;
        FileUtil.mkdirs(rootPath);
        return rootPath;
    }

    /**
     * 导出完成的视频的保存目录路径
     *
     * @return
     */
    public static String getFinishedVideoPath() {
        // Built from the fixed SHARE_BASE_PATH rather than the cached base, so it works before
        // initBaseDirData and gives "/storage/emulated/0/DCIM/dazhi/".
        String root = SHARE_BASE_PATH + File.separator + VIDEO_OUTPUT_PATH;
        FileUtil.mkdirs(root);
        return root;
    }


    /**
     * Application根目录下面的缓存临时文件目录路径
     *
     * @return
     */
    public static String getAppTmpPath() {
        // The trailing separator lets callers append a file name directly, as in
        // "<root>/dazhi/.tmp/clip.mp4".
        String appTmpPath = getVideoEditorRootPath() + File.separator + APP_TMP_PATH + File.separator;
        FileUtil.mkdirs(appTmpPath);
        return appTmpPath;
    }

    public static String getVideoFileName(Context context) {
        long startTime = TimeUtil.getCurTimeMillis();
        return String.format("Edit_%s_by_Viddo", TimeUtil.getDate(startTime, false)) + ".mp4";
    }

    public static String getGifFileName(Context context) {
        long startTime = TimeUtil.getCurTimeMillis();
        return String.format("Video_%s_by_Viddo", TimeUtil.getDate(startTime, false)) + ".gif";
    }

    /**
     * 生产音频的mp3文件
     *
     * @param context
     * @return
     */
    public static String getAudioMp3FileName(Context context) {
        long startTime = TimeUtil.getCurTimeMillis();
        return String.format("Video_%s_by_Viddo", TimeUtil.getDate(startTime, false)) + ".mp3";
    }

    /**
     * 取得用户工程的工作空间(存放工程数据库的地方)
     *
     * @return
     */
    public static String getAppWorkSpacePath() {
        String rootPath = getVideoEditorRootPath();
        if (null != rootPath) {
            String appWorkSpacePath = rootPath + File.separator + APP_WORKSPACE_PATH + File.separator;
            FileUtil.mkdirs(appWorkSpacePath);
            return appWorkSpacePath;
        } else {
            return null;
        }
    }

    /**
     * 获取最新主题模板的zip包路径以及最新主题模板zip包解压的目录路径
     *
     * @return
     */
    public static String getThemeNewDir() {
        String path = getVideoEditorRootPathHide() + File.separator + "theme_new" + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    /**
     * 获取最新下载的音效存放目录
     *
     * @return
     */
    public static String getFxSoundDir() {
        // Unlike getThemeNewDir, this and the sibling getters down to getMosaicDir pass only the
        // hidden root to mkdirs, so the "fx-sound" folder itself may not exist yet.
        return getVideoEditorRootPathHide() + File.separator + "fx-sound" + File.separator;
    }

    /**
     * 获取最新下载的字幕样式的fz目录
     *
     * @return
     */
    public static String getSubtitleStyleDir() {
        return getVideoEditorRootPathHide() + File.separator + "subtitle-style" + File.separator;
    }

    /**
     * 获取最新下载的3D转场存放目录
     *
     * @return
     */
    public static String get3DTransDir() {
        return getVideoEditorRootPathHide() + File.separator + "transition" + File.separator;
    }

    /**
     * 获取最新下载滤镜的zip包路径以及最新滤镜zip包解压的目录路径
     *
     * @return
     */
    public static String getFilterDir() {
        return getVideoEditorRootPathHide() + File.separator + "filter_new" + File.separator;
    }

    /**
     * 获取最新下载Giphy贴纸的素材目录
     *
     * @return
     */
    public static String getGifStickerDir() {
        return getVideoEditorRootPathHide() + File.separator + "gif_sticker" + File.separator;
    }

    /**
     * 获取音乐素材的存放目录
     *
     * @return
     */
    public static String getMusicDir() {
        return getVideoEditorRootPathHide() + File.separator + "music" + File.separator;
    }

    /**
     * 获取最新音乐下载的zip存放路径以及解压路径
     *
     * @return
     */
    public static String getAudioDir() {
        return getVideoEditorRootPathHide() + File.separator + "audio" + File.separator;
    }

    /**
     * 获取画中画最新模板下载的zip路径已经存放路径
     *
     * @return
     */
    public static String getDrawStyleDir() {
        return getVideoEditorRootPathHide() + File.separator + "draws" + File.separator;
    }

    /**
     * 获取水印下载素材的zip路径以及解压路径
     *
     * @return
     */
    public static String getMarkStyleDir() {
        return getVideoEditorRootPathHide() + File.separator + "mark" + File.separator;
    }

    /**
     * 获取马赛克的zip路径以及解压路径
     *
     * @return
     */
    public static String getMosaicDir() {
        return getVideoEditorRootPathHide() + File.separator + "mosaic" + File.separator;
    }

    public static String getStickerMaterialPath() {
        String path = getVideoEditorRootPathHide() + File.separator + "material" + File.separator + "UserSticker" + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    /**
     * 去除字符串中的'\0'字符
     */
    public static String removeAllMinEmptyChar(String filePath) {
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        StringBuilder str = new StringBuilder(filePath.length());
        // Copies every char except U+0000, so "a\0b\0" becomes "ab"; other control characters are
        // kept.
        for (int i = 0; i < filePath.length(); i++) {
            if (filePath.charAt(i) != 0) {
                str.append(filePath.charAt(i));
            }
        }
        return str.toString();
    }

    /**
     * 获取音乐素材保存路径
     *
     * @return
     */
    public static String getMusicMaterialPath() {
        // VIDEOSHOW_APP_HIDE_PATH already carries both separators; the result has no trailing
        // separator, so callers must add one before a file name.
        String musicDir = getDirectoryPath() + VIDEOSHOW_APP_HIDE_PATH + "music/download";
        FileUtil.mkdirs(musicDir);
        return musicDir;
    }

    /**
     * 存放文件的目录
     *
     * @return
     */
    public static String getVideoShowDbPath() {
        // Nests a second ".dazhi" inside the workspace folder: "<base>/.dazhi/workspace/.dazhi/".
        String appWorkSpacePath = getSystemRootPath() + File.separator + APP_ROOT_PATH_HIDE + File.separator + APP_WORKSPACE_PATH + File.separator + APP_ROOT_PATH_HIDE + File.separator;
        FileUtil.mkdirs(appWorkSpacePath);
        return appWorkSpacePath;
    }

    public static File getDatabaseVideoShowPath(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * 获取字体文件夹目录路径
     *
     * @return 系统根目录/.dazhi/fonts/
     */
    public static String getVideoShowFontPath() {
        String path = getSystemRootPath() + File.separator + APP_ROOT_PATH_HIDE + File.separator + APP_FONTS_PATH + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    public static String getDumpPath(String name) {

        // getRootPath already ends with a separator, so this gives "<base>/dazhi/dump/", and with
        // name "crash" becomes "<base>/dazhi/dump/crash/".
        String dumpPath = getRootPath(APP_ROOT_PATH) + "dump" + File.separator;

        if (name != null) {
            dumpPath += name + File.separator;
        }

        FileUtil.mkdirs(dumpPath);
        return dumpPath;
    }

    /**
     * Returns "<base>/<rootName>/" when that directory exists or can be made; a plain file at that
     * path is deleted first so a directory can take its place.
     */
    private static String getRootPath(String rootName) {

        String root = getSystemRootPath() + File.separator + rootName;
        String returnRoot = root + File.separator;
        if (FileUtil.isExistFile(root)) {
            File rootFile = new File(root);
            if (rootFile.isDirectory()) {
                return returnRoot;
            } else {
                FileUtil.deleteFile(rootFile);
            }
        }

        if (FileUtil.mkdirs(returnRoot)) {
            return returnRoot;
        }
        // 创建失败时依次尝试带序号的目录，最多到 _5
        int i = 1;
        String indexedRoot = root + "_" + i + File.separator;
        // Fallback trace when the unnumbered folder fails: tries "_1", then "_2", "_3", "_4"; on
        // reaching "_5" it makes one attempt and returns "_5" whether or not that attempt
        // succeeded.
        while (!FileUtil.mkdirs(indexedRoot)) {
            i++;
            indexedRoot = root + "_" + i + File.separator;
            if (i >= 5) {
                FileUtil.mkdirs(indexedRoot);
                break;
            }
        }
        return indexedRoot;
    }

    public static String getAppRootPath() {
        return getRootPath(APP_ROOT_PATH);
    }

    /**
     * 预加载音乐的存放目录
     *
     * @return
     */
    public static String getMusicPreloadDir() {
        return getVideoEditorRootPathHide() + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    /**
     * 自动变速KA歌曲下载目录
     *
     * @return
     */
    public static String getATDir() {
        String path = getVideoEditorRootPathHide() + File.separator + "at_song" + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    /**
     * 获取下载的KA点歌的路径
     *
     * @param musicid
     * @return
     */
    public static String getKaDianMusicPath(String musicid) {

        // getATDir ends with a separator and makes the folder, so an id of "42" gives
        // "<base>/.dazhi/at_song/42.mp3".
        return getATDir() + musicid + ".mp3";
    }

}

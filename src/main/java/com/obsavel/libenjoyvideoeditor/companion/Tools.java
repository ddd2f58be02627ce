/*
 * Gathers static helpers for a video editor and the logic of one export session. The static
 * methods sort files by extension, format times and sizes, and read storage, CPU and display
 * details. They also measure text with one shared Paint and build SerializeEditData jobs for trim,
 * speed, reverse and voice-change exports. Helper threads poll the native progress of those jobs
 * and post it to a Handler or an IExportListener. An instance built with an activity and edit data
 * starts an export at once: a worker thread runs the chosen AVTools routine, a 500 ms timer posts
 * rising progress to a Handler on the constructing thread, and that Handler drives callbacks,
 * views and the notification until the export finishes, fails or is cancelled. The static flags
 * isExporting, isFFExportEnd, isReverseExportEnd and isVoiceChangeExportEnd are the state these
 * threads share to learn when native work has ended.
 */
package com.obsavel.libenjoyvideoeditor.companion;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.bean.ExportTaskCallBack;
import com.obsavel.libenjoyvideoeditor.bean.SDCardInfoBean;
import com.obsavel.libenjoyvideoeditor.control.DownloadNotification;
import com.obsavel.libenjoyvideoeditor.database.AppInfo;
import com.obsavel.libenjoyvideoeditor.database.MediaClipTrim;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;
import com.obsavel.libenjoyvideoeditor.util.ExternalStorage;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.PowerHelper;
import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.ffmpeg.AVTools;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.ffmpeg.SerializeEditData;
import hl.productor.fxlib.FxConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";

    public static final String custom_version = "SDK20132220100204remld2vt7qgg11a";
    public static int SCREEN_WIDTH = 480;    //屏幕的宽
    public static int SCREEN_HEIGHT = 320;    //屏幕的高
    public static int GAP_SLIPING = 40;        //滑动的间隙

    public static int firstUse = 1;      //程序是否第一次使用
    public static boolean isStartVersionUpdateFlag = false;

    /**
     * Column order here fixes the INDEX_* constants further down: INDEX_ID 0 is _ID and
     * INDEX_DURATION 8 is DURATION, so a change to this array needs the same change there.
     */
    public static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MINI_THUMB_MAGIC,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION};

    public static boolean isPlayNow = false;
    public static boolean existExSdcard = false;
    public static boolean needUpdateList = false;

    public static boolean allowExit = true;
    public static int currtentMode = 0;

    public static boolean isMergeFirstFile = true;

    public static final Uri VIDEO_STORAGE_URI = MediaStore.Video.Media.getContentUri("external");

    private static final String TAG = "Tools";
    /**
     * Cached result of getArmArchitecture or setArmArchitectureExtern; -1 means not yet known, and
     * any other value is returned without probing again.
     */
    private static int sArmArchitecture = -1;


    /**
     * Shared by all the text-measuring helpers; each of them sets the text size before measuring,
     * so a size left by an earlier call never affects a later one.
     */
    public static Paint paint = new Paint();

    //正在后台导出
    public static boolean isExporting = false;

    /**
     * Held statically until release() recycles and clears them.
     */
    private static Bitmap mMissingVideoThumbnailBitmap = null;
    private static Bitmap mVideoOverlay = null;

    /**
     * Overrides the cache, so getArmArchitecture returns this value directly; passing -1 makes the
     * next call probe again.
     */
    public static void setArmArchitectureExtern(int arm_version) {
        sArmArchitecture = arm_version;
    }


    /**
     * Resolves in stages: first the cached value; then a case-insensitive match of "V7" or "V8" in
     * DeviceUtil.getCpuArchi(), which gives 7; then a scan of /proc/cpuinfo. The scan takes the
     * first digit of the "CPU architecture" value and forces it to 6 when no line read so far
     * mentions neon. Any exception during the scan ends with 7. The result is stored in the static
     * cache before it is returned.
     */
    public static int getArmArchitecture() {
        int sArmArchitecture = Tools.sArmArchitecture;
        if (sArmArchitecture != -1) {
            return sArmArchitecture;
        }

        //first to fast return cpu archi
        String cpuArchiFast = DeviceUtil.getCpuArchi();
        // Example: a reported string such as "arm64-v8a" or "armeabi-v7a" contains V8 or V7 after
        // upper-casing, so the file scan is skipped and the result is 7.
        if (cpuArchiFast != null && (cpuArchiFast.toUpperCase().contains("V7")
                || cpuArchiFast.toUpperCase().contains("V8"))) {
            Tools.sArmArchitecture = 7;
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_1", null);
            return Tools.sArmArchitecture;
        }

        try {
            InputStream is = EnjoyFileInputStream.getFileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);

            try {
                String nameProcessor = "CPU architecture";
                String line; // 读每行
                String neonStr = "neon";
                boolean foundNeon = false;
                while (true) {
                    // Lines are read only up to and including the "CPU architecture" line, so
                    // foundNeon covers the lines before it and that line itself.
                    line = br.readLine();
                    String[] pairs = line.split(":");
                    int neonInt = line.indexOf(neonStr);
                    // A result greater than 0 means "neon" may appear anywhere except at the very
                    // start of the line, as in "Features : half thumb neon vfp".
                    if (neonInt > 0)
                        foundNeon = true;
                    if (pairs.length != 2)
                        continue;
                    String key = pairs[0].trim();
                    String val = pairs[1].trim();
                    if (key.compareToIgnoreCase(nameProcessor) == 0) {
                        // Only the first character is kept, so "7" gives 7 and "8" gives 8; a
                        // non-digit there makes parseInt throw into the outer catch.
                        val = val.substring(0, 1);
                        Tools.sArmArchitecture = Integer.parseInt(val);

                        if (Tools.sArmArchitecture == 6) {
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_1", null);
                        } else {
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_2", null);
                        }

                        // Without neon the result drops to 6, whatever digit was read.
                        if (!foundNeon) {
                            Tools.sArmArchitecture = 6;
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_2", null);
                        }

                        break;
                    }

                }

            } finally {
                br.close();
                ir.close();
                is.close();

                if (Tools.sArmArchitecture == -1) {
                    addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_3", null);
                    Tools.sArmArchitecture = 6;
                }
            }
        } catch (Exception e) {
            // Any failure while opening, reading or parsing cpuinfo settles on 7.
            Tools.sArmArchitecture = 7;
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_3", null);
        }

        if (Tools.sArmArchitecture == 6) {
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_4", null);
        } else {
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_4", null);
        }

        return Tools.sArmArchitecture;
    }

    /**
     * Returns "/" rather than null when the storage directory is not mounted, so callers can
     * always build paths from the result.
     */
    public static String getExternalStoragePath() {
        if (EnFileManager.isDirectoryMounted()) {
            return EnFileManager.getDirectoryPath();
        } else
            return "/";

    }

    public static String formatSize(Context mContext, long size) {
        return Formatter.formatFileSize(mContext, size);
    }

    /**
     * Recycles both static bitmaps and clears the references, so later code finds null rather than
     * a recycled bitmap, then asks the VM for a garbage collection.
     */
    public static void release() {
        if (mMissingVideoThumbnailBitmap != null) {
            mMissingVideoThumbnailBitmap.recycle();
        }
        if (mVideoOverlay != null) {
            mVideoOverlay.recycle();
            mVideoOverlay = null;
        }

        mMissingVideoThumbnailBitmap = null;
        mVideoOverlay = null;

        System.gc();
    }

    public static void filterBitmap(Bitmap bitmap, int type) {
    }


    public static void BmpRGB565toRGBA(Bitmap ibitmap, Bitmap ubitmap) {
    }

    public static void setFXMode(int fxmode) {
    }

    private static void addLoadLibUmeng(String event_id, HashMap map) {
    }

    /*
     * Load Library
     */
    public static void LoadLib() {
        // The return value is discarded; loading goes ahead whatever architecture is reported.
        DeviceUtil.getCpuArchi();

        loadV7soAndCheckAuthroity();
        // firstTime is cleared even when loading failed, because loadV7soAndCheckAuthroity catches
        // Exception; an Error thrown while loading is not an Exception, so it escapes before this
        // line.
        firstTime = false;
    }


    /**
     * Starts true and becomes false after the first LoadLib that returns normally.
     */
    public static boolean firstTime = true;

    /**
     * Loads the native editor library through AVEditorEnvironment, then runs its authority check
     * with the application context, in that order. An Exception from either step is printed and
     * swallowed, so the caller is not told of a failure.
     */
    private static void loadV7soAndCheckAuthroity() {
        try {
            AVEditorEnvironment.loadLibOnce();
            AVEditorEnvironment.checkAuthority(ContextUtilKt.appContext.getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean threadIsOn = false;
    /**
     * End flags read by the progress pollers: each is false while its native job runs and true
     * otherwise, and a poller leaves its loop once it reads true.
     */
    public static boolean isFFExportEnd = true;
    public static boolean isReverseExportEnd = true;
    public static boolean isVoiceChangeExportEnd = true;
    /**
     * Cache for isApkDebugable: -1 unknown, 1 debuggable, 0 not debuggable.
     */
    private static int isApkDebugableFlag = -1;

    public static int getBitrateExt() {
        return 0;
    }

    public static int getFramerateExt() {
        return 0;
    }

    public static int getVideoWidthExt() {
        return 0;
    }

    public static int getVideoHeightExt() {
        return 0;
    }

    /**
     * 时间的转换
     */
    public static String getTimeString(int msec) {
        int hh, mm, ss, time;
        // A negative value gives a placeholder. Otherwise milliseconds are cut to whole seconds,
        // so 3725999 gives 01:02:05. Hours do not wrap at 24, and 360000000 ms gives 100:00:00,
        // because %02d sets only a minimum width.
        if (msec < 0) {
            return String.format("--:--:--");
        } else {
            time = msec / 1000;
            hh = time / 3600;
            time %= 3600;
            mm = time / 60;
            ss = time % 60;
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        }
    }


    public static String getAvailableName(String name) {
        String str = null;
        name.toLowerCase();
        // Returns the part before the last dot, or null when there is no dot or the dot is last;
        // "clip.mp4" gives "clip" and "a.b.mp4" gives "a.b".
        int dotposition = name.lastIndexOf('.');
        if (dotposition < 0 || dotposition == name.length() - 1) {
            return null;
        }
        str = name.substring(0, dotposition);
        return str;
    }

    /**
     * 获得文件名(带扩展名)
     */
    public static String getNameFromPath(String path) {
        String filename = "";
        // Splits on "/" and takes the last element, so "/sdcard/DCIM/a.mp4" gives "a.mp4" and a
        // path without a slash comes back whole. String.split drops trailing empty strings, so
        // "/sdcard/dir/" gives "dir", while "/" alone yields an empty array and takes the logging
        // branch, returning "".
        String[] ss = path.split("/");
        if (ss.length > 0) {
            filename = ss[ss.length - 1];
        } else {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "UNIPLAYER", "Path formar error???????");
        }
        return filename;
    }

    /**
     * 分离出文件名，去除扩展名。
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Strips from the last dot on: "a.b.mp4" gives "a.b" and "clip." gives "clip"; a name
            // without a dot, an empty string and null come back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 获得文件的扩展名
     */
    public static String getExtNameFromPath(String path) {
        String str = null;
        if (path != null && path.length() > 0) {
            String filename = getNameFromPath(path);
            filename = filename.toLowerCase();
            // The dot is searched only in the file name, so a dot in a folder name such as
            // "/my.dir/file" does not count, and "/x/Movie.MP4" gives "mp4". A null or empty path,
            // no dot or a trailing dot give null.
            int dotposition = filename.lastIndexOf('.');
            if (dotposition < 0 || dotposition == filename.length() - 1) {
                return null;
            }
            str = filename.substring(dotposition + 1, filename.length()).toLowerCase();
        }
        return str;
    }

    /**
     * 得到文件的类型
     */
    public static int getFileTypeFromName(String filename) {
        // Checks video, then audio, then picture, so an extension found in two lists takes the
        // first: "song.3gp" is 0 (video) although isMusicType also accepts 3gp. Anything unmatched
        // is 3.
        int filetype = 3;
        if (isVideoType(filename)) {
            filetype = 0;
        } else if (isMusicType(filename)) {
            filetype = 1;
        } else if (isPictureType(filename)) {
            filetype = 2;
        }
        return filetype;
    }

    /**
     * 是否是视频类型
     */
    private static boolean isVideoType(String fileName) {
        boolean ret = false;

        if (fileName == null || fileName == "") {
            return ret;
        }

        String tempName = fileName.toLowerCase();

        String sub = FileUtil.getExtensionName(tempName);
        if ((sub.equalsIgnoreCase("3gp"))
                || (sub.equalsIgnoreCase("mp4"))
                || (sub.equalsIgnoreCase("avi"))
                || (sub.equalsIgnoreCase("mov"))
                || (sub.equalsIgnoreCase("flv"))
                || (sub.equalsIgnoreCase("rmvb"))
                || (sub.equalsIgnoreCase("mkv"))
                || (sub.equalsIgnoreCase("rm"))) {
            ret = true;
        }

        return ret;
    }

    /**
     * 判断是否是音频类型
     */
    private static boolean isMusicType(String fileName) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches getExtensionName.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String sub = FileUtil.getExtensionName(fileName.toLowerCase());

        return ((sub.equalsIgnoreCase("mp3")) || (sub.equalsIgnoreCase("aac"))
                || (sub.equalsIgnoreCase("3ga")) || (sub.equalsIgnoreCase("m4a"))
                || (sub.equalsIgnoreCase("3gp")) || (sub.equalsIgnoreCase("wav"))
                || (sub.equalsIgnoreCase("ape")) || (sub.equalsIgnoreCase("flac"))
                || (sub.equalsIgnoreCase("ogg")) || (sub.equalsIgnoreCase("vqf"))
                || (sub.equalsIgnoreCase("mod")) || (sub.equalsIgnoreCase("aiff"))
                || (sub.equalsIgnoreCase("au")) || (sub.equalsIgnoreCase("wma"))
                || (sub.equalsIgnoreCase("ac3")) || (sub.equalsIgnoreCase("amr")));
    }


    /**
     * 判断是否是照片类型
     */
    private static boolean isPictureType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String sub = FileUtil.getExtensionName(fileName.toLowerCase());

        return ((sub.equalsIgnoreCase("jpg")) || (sub.equalsIgnoreCase("jpeg"))
                || (sub.equalsIgnoreCase("png")) || (sub.equalsIgnoreCase("bmp"))
                || (sub.equalsIgnoreCase("heif")) || (sub.equalsIgnoreCase("heic"))
                || (sub.equalsIgnoreCase("gif")));
    }


    /**
     * 文件是否需要转码
     */
    public static boolean isConvertVideoType(String fileName) {
        // Decides which extensions need converting before editing. mp4, mov and 3gp are not in the
        // list, while avi, flv, rmvb, mkv and rm are in both this list and isVideoType.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String sub = FileUtil.getExtensionName(fileName.toLowerCase());

        return ((sub.equalsIgnoreCase("avi")) || (sub.equalsIgnoreCase("flv"))
                || (sub.equalsIgnoreCase("rmvb")) || (sub.equalsIgnoreCase("mkv"))
                || (sub.equalsIgnoreCase("rm")) || (sub.equalsIgnoreCase("asf"))
                || (sub.equalsIgnoreCase("asx")) || (sub.equalsIgnoreCase("mpg"))
                || (sub.equalsIgnoreCase("vob")) || (sub.equalsIgnoreCase("wmv")));
    }

    /**
     * Checks whether the WebView database is probably corrupt. It's a hunch. If this returns true, you may want to clear
     * the db via WebView.clearCache().
     *
     * @return true if probably corrupt, false if it looks healthy
     */
    public static final boolean webViewIsProbablyCorrupt(Context context) {
        SQLiteDatabase webViewCache;
        try {
            // Opening the database is the whole test: success closes it and reports a healthy
            // cache, any Throwable is logged and reported as corrupt, and a null handle also
            // counts as corrupt. openOrCreateDatabase creates webviewCache.db in the app's
            // database folder if it does not exist yet.
            webViewCache = context.openOrCreateDatabase("webviewCache.db", 0, null);
            if (webViewCache != null) {
                webViewCache.close();
                return false;
            }
        } catch (Throwable t) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "UniPlayer", t.getMessage());
            return true;
        }
        return true;
    }


    // return "" if some error, else versionName
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static String getExtStoragesPath() {
        ArrayList<String> paths = new ArrayList<String>();
        Scanner scanner = null;
        try {
            // Collects mount points from /proc/mounts: the second space-separated field of each
            // line whose device starts with /dev/block/vold/ or /dev/fuse, skipping any line that
            // mentions secure or asec.
            scanner = new Scanner(new File("/proc/mounts"));

            while (scanner.hasNext()) {
                String line = scanner.nextLine();

                // Skip secure containers.
                if (line.contains("secure") || line.contains("asec")) {
                    continue;
                }

                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        paths.add(lineElements[1]);
                    }
                } else if (line.startsWith("/dev/fuse")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        paths.add(lineElements[1]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing /proc/mounts is only printed; the list stays empty and the method returns
            // null.
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        String defaultSdPath = EnFileManager.getDirectoryPath();
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "Environment.getExternalStorageDirectory " + defaultSdPath);

        for (int n = 0; n < paths.size(); n++) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "sdcard info_" + n + ":" + paths.get(n));
        }

        // With two or more mounts the second is the candidate, with exactly one the first. The
        // candidate is returned only when it differs from EnFileManager's directory path. For
        // example, mounts [/storage/emulated, /storage/card] with a default of /storage/emulated/0
        // return /storage/card.
        if (paths.size() > 1) {
            String extPathString = paths.get(1);
            if (defaultSdPath.equals(extPathString)) {
                return null;
            } else
            {
                return extPathString;
            }
        }
        if (paths.size() > 0) {
            if (paths.get(0).equals(defaultSdPath)) {
                //没有外置卡
                return null;
            } else {
                return paths.get(0);
            }
        }
        return null;
    }

    // Maps an EXIF orientation to 0 (no rotation), 1 (90 degrees) or 2 (180/270 degrees).
    public static int exifToDegreesNew(int exifOrientation) {
        // Any orientation other than the three rotations, including ORIENTATION_NORMAL and the
        // flips, maps to 0.
        int exifDegree = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            exifDegree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            exifDegree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            exifDegree = 270;
        }
        if (exifDegree == 0) {
            return 0;
        } else if (exifDegree == 90) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * 获取SDCard可用空间大小(KB)
     */
    public static long getAvailaleSize() {
        long ret;
        if (EnFileManager.isDirectoryMounted()) {
            File sdcardDir = EnFileManager.getDirectoryFile();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize
                    * blockCount / 1024 + "KB");
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "", "可用的block数目：:" + availCount + ",剩余空间:" + availCount
                    * blockSize / 1024 + "KB");
            // Free space in KB is available blocks times block size over 1024; 1000 blocks of 4096
            // bytes give 4096000 / 1024 = 4000. The block count only feeds the log line, and an
            // unmounted directory gives 0.
            return availCount * blockSize / 1024;
        } else
            return 0;
    }

    /**
     * 获取所有SDCard信息
     */
    private static ArrayList<SDCardInfoBean> getAllSDCardMemory() {
        // Returns an empty list when the storage directory is not mounted and null when probing
        // throws, so callers must handle both. Entries carry sdCardNum 1 for the "sdCard" location
        // and 2 for "externalSdCard", in that order, with sizes in bytes.
        ArrayList<SDCardInfoBean> sdCardInfo = new ArrayList<>();
        long availCount;
        long blockSize, blockCount;
        if (EnFileManager.isDirectoryMounted()) {
            try {
                Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
                File sdCard = externalLocations.get("sdCard");
                File externalSdCard = externalLocations.get("externalSdCard");
                if (sdCard != null) {
                    StatFs sf = new StatFs(sdCard.getPath());
                    blockSize = sf.getBlockSize();
                    blockCount = sf.getBlockCount();
                    availCount = sf.getAvailableBlocks();
                    SDCardInfoBean sdCardInfoBean = new SDCardInfoBean();
                    sdCardInfoBean.totalSize = blockSize * blockCount;
                    sdCardInfoBean.freeSize = blockSize * availCount;
                    sdCardInfoBean.sdCardNum = 1;
                    sdCardInfoBean.sdCardPath = sdCard.getPath();
                    sdCardInfo.add(sdCardInfoBean);
                }
                if (externalSdCard != null) {
                    StatFs sf = new StatFs(externalSdCard.getPath());
                    blockSize = sf.getBlockSize();
                    blockCount = sf.getBlockCount();
                    availCount = sf.getAvailableBlocks();
                    SDCardInfoBean sdCardInfoBean = new SDCardInfoBean();
                    sdCardInfoBean.totalSize = blockSize * blockCount;
                    sdCardInfoBean.freeSize = blockSize * availCount;
                    sdCardInfoBean.sdCardNum = 2;
                    sdCardInfoBean.sdCardPath = externalSdCard.getPath();
                    sdCardInfo.add(sdCardInfoBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return sdCardInfo;
    }

    public static long getSDCardFreeMemory(int sdCardNum) {

        ArrayList<SDCardInfoBean> sdCardInfoArr = getAllSDCardMemory();
        long freeSize = 0;

        // Prefers the entry whose sdCardNum matches. If none matches, or the match reports 0 free
        // bytes, it falls back to the free size of the first entry. The result is 0 only when the
        // list is null or empty or the first entry also has 0.
        if (sdCardInfoArr != null && sdCardInfoArr.size() > 0) {
            for (SDCardInfoBean sdCardInfoBean : sdCardInfoArr) {
                if (sdCardInfoBean.sdCardNum == sdCardNum) {
                    freeSize = sdCardInfoBean.freeSize;
                    break;
                }
            }
            if (freeSize == 0) {
                for (SDCardInfoBean sdCardInfoBean : sdCardInfoArr) {
                    freeSize = sdCardInfoBean.freeSize;
                    break;
                }
            }
        }
        return freeSize;
    }

    public static long getSDCardTotalMemory(int sdCardNum) {

        ArrayList<SDCardInfoBean> sdCardInfoArr = getAllSDCardMemory();
        long freeSize = 0;
        // There is no fallback here: an unmatched number gives 0, and with duplicate numbers the
        // last match wins because the loop does not break. The value is the total size in bytes,
        // though the local is named freeSize.
        if (sdCardInfoArr != null && sdCardInfoArr.size() > 0) {
            for (SDCardInfoBean sdCardInfoBean : sdCardInfoArr) {
                if (sdCardInfoBean.sdCardNum == sdCardNum) {
                    freeSize = sdCardInfoBean.totalSize;
                }
            }
        }
        return freeSize;
    }


    public static long getSDCardFreeMemoryKB(int sdCardNum) {
        // Integer division, so 1535 bytes become 1 KB.
        return getSDCardFreeMemory(sdCardNum) / 1024;
    }


    public static float getSpeedFromOldIntSpeed(int speed) {
        // Maps the older 1..20 speed index to a playback factor, with 10 as normal speed (1.0), 5
        // as 0.5 and 15 as 2.0. Any other index, 0 and negatives included, falls through to 0.25.
        float speedReal = 0.25F;
        switch (speed) {
            case 1:
                speedReal = 0.28F;
                break;
            case 2:
                speedReal = 0.31F;
                break;
            case 3:
                speedReal = 0.36F;
                break;
            case 4:
                speedReal = 0.42F;
                break;
            case 5:
                speedReal = 0.5F;
                break;
            case 6:
                speedReal = 0.56F;
                break;
            case 7:
                speedReal = 0.63F;
                break;
            case 8:
                speedReal = 0.71F;
                break;
            case 9:
                speedReal = 0.83F;
                break;
            case 10:
                speedReal = 1.0F;
                break;
            case 11:
                speedReal = 1.11F;
                break;
            case 12:
                speedReal = 1.25F;
                break;
            case 13:
                speedReal = 1.43F;
                break;
            case 14:
                speedReal = 1.67F;
                break;
            case 15:
                speedReal = 2.0F;
                break;
            case 16:
                speedReal = 2.22F;
                break;
            case 17:
                speedReal = 2.5F;
                break;
            case 18:
                speedReal = 2.86F;
                break;
            case 19:
                speedReal = 3.33F;
                break;
            case 20:
                speedReal = 4.0F;
                break;
        }
        return speedReal;
    }


    public static void readyForVideoFFExport(Activity context, Handler handler, ArrayList<String> inputPathList, String outputPath
            , int startTime, int endTime, int ffSpeed, int targetWidth, int targetHeight, String tmp_path, boolean outputVolueMute) {
        // Converts the index with getSpeedFromOldIntSpeed and takes the non-batch path, which
        // starts its own progress thread.
        Tools.readyForVideoFFExport_DetailedSpeed(context, handler, inputPathList, outputPath, startTime, endTime,
                Tools.getSpeedFromOldIntSpeed(ffSpeed), targetWidth, targetHeight, tmp_path, outputVolueMute, false);
    }

    /**
     * Picks the span to process in ms: a positive duration wins, else what remains after a
     * positive start, else the whole media. With duration 0, start 2000 and media 10000 it gives
     * 8000. Math.abs keeps a start past the end positive, so start 12000 also gives 2000.
     */
    static int getNeedHandleDuration(int start, int duration, int inputMediaDuration) {
        if (duration > 0) {
            return duration;
        }
        if (start > 0) {
            return Math.abs(inputMediaDuration - start);
        }
        return inputMediaDuration;
    }


    /**
     * Turns per-file native progress into progress over the whole batch. Every 500 ms on its
     * looper it reads AVTools.nativeGetProgress as a percentage of the current element and posts
     * arg1 = finished duration plus that share of the element, arg2 = total, obj false, what 0. It
     * reschedules itself only while isFFExportEnd is false, so that flag must be false before
     * start().
     */
    public static class FFBatchHandler extends Handler {
        public int handleredDuration;
        public int curElementDuration;
        public int totalDuration;
        public Handler mainHandler;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 444 is the only message acted on; start() and every tick that sees isFFExportEnd
                // false schedule it again.
                case 444:
                    float curProgress = (float) AVTools.nativeGetProgress() / 100.0f;

                    if (mainHandler != null) {
                        Message msgui = new Message();
                        // Example: handleredDuration 4000, curElementDuration 6000 and native
                        // progress 50 give 4000 + 6000 * 0.5 = 7000 out of totalDuration.
                        msgui.arg1 = handleredDuration + (int) (curElementDuration * curProgress);
                        msgui.arg2 = totalDuration;
                        msgui.obj = false;
                        msgui.what = 0;
                        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "FF",
                                "nativeGetTranscodingRunningInfo call result:" + msgui.arg1 + "/" + msgui.arg2);

                        mainHandler.sendMessage(msgui);
                    }
                    if (!isFFExportEnd) {
                        sendEmptyMessageDelayed(444, 500);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Bound to the given looper, so handleMessage, and with it every post to mainHandler, runs
         * on that looper's thread.
         */
        public FFBatchHandler(Looper looper, Handler mainHandler, long totalDuration) {
            super(looper);
            this.totalDuration = (int) totalDuration;
            this.mainHandler = mainHandler;

        }

        /**
         * Called before each element, so the next tick measures against that element's output
         * duration and the sum of the earlier ones.
         */
        public void setCurrentDuration(long curElementDuration, long handleredDuration) {
            this.curElementDuration = (int) curElementDuration;
            this.handleredDuration = (int) handleredDuration;
        }

        public void start() {
            sendEmptyMessageDelayed(444, 500);
        }

        /**
         * Removes the pending tick along with any other queued message, which ends the
         * self-rescheduling cycle even if isFFExportEnd were still false.
         */
        public void stop() {
            removeCallbacksAndMessages(null);
        }
    }

    /**
     * Describes one clip of a batch speed export: the time span in ms, the output size and mute
     * flag, the temporary output path handed to the export, and the storyboard position.
     * Serializable so the whole list can travel in the completion Bundle.
     */
    public static class FastSlowElement implements Serializable {
        public String inputFile;
        public int startTime;
        public int endTime;
        public String outputFile;
        public String outPutFileTmp;
        public int outputWidth;
        public int outputHeight;
        public boolean outputVolueMute;
        public int storyboardPosition;
        @Override
        public String toString() {
            return "FastSlowElement{" +
                    "inputFile='" + inputFile + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", outputFile='" + outputFile + '\'' +
                    ", outPutFileTmp='" + outPutFileTmp + '\'' +
                    ", outputWidth=" + outputWidth +
                    ", outputHeight=" + outputHeight +
                    ", outputVolueMute=" + outputVolueMute +
                    ", storyboardPosition=" + storyboardPosition +
                    '}';
        }
    }

    public static void readyForVideoFFExportBatchFloat(Activity context, Handler handler, ArrayList<FastSlowElement> elements, float ffSpeed, String tmp_path) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread. A first pass opens each input with MediaSourceInfo to get
                // its output duration: the span from getNeedHandleDuration divided by the speed,
                // so a 10000 ms span at 2.0 gives 5000. The sum is the total that progress is
                // reported against.
                long[] outputDuration = new long[elements.size()];
                long totalDuration = 0;
                long handlerDuration = 0;

                // Set false before the handler starts, so its ticks keep rescheduling until the
                // batch ends.
                Tools.isFFExportEnd = false;
                for (int i = 0; i < elements.size(); i++) {
                    Tools.FastSlowElement element = elements.get(i);
                    int durationElement = element.endTime - element.startTime;
                    MediaSourceInfo mediaInfo = new MediaSourceInfo(element.inputFile);
                    // An endTime - startTime of 0 or less counts as not given, letting
                    // getNeedHandleDuration fall back to the start offset or the media length.
                    outputDuration[i] = (long) (Tools.getNeedHandleDuration(element.startTime, durationElement, (int) mediaInfo.durationMs()) / ffSpeed);
                    totalDuration += outputDuration[i];
                    // Released right after reading the duration, so no source stays open during
                    // the export pass.
                    mediaInfo.release();
                }

                // Ticks are handled on the main looper, so the posts to handler come from the main
                // thread while this loop keeps working on the background thread.
                FFBatchHandler ffBatchHandler = new FFBatchHandler(Looper.getMainLooper(), handler, totalDuration);
                ffBatchHandler.start();
                for (int i = 0; i < elements.size(); i++) {//循环转码
                    Tools.FastSlowElement element = elements.get(i);
                    ArrayList<String> inputList = new ArrayList<>();
                    inputList.add(element.inputFile);
                    // Set before each element, so progress for element i starts from the summed
                    // outputs of elements 0 to i-1.
                    ffBatchHandler.setCurrentDuration(outputDuration[i], handlerDuration);

                    // batch is true, so no polling thread is started per element: FFBatchHandler
                    // reports for the whole batch, and context and handler go in as null.
                    Tools.readyForVideoFFExport_DetailedSpeed(null, null, inputList,
                            element.outPutFileTmp, element.startTime,
                            element.endTime, ffSpeed, element.outputWidth, element.outputHeight, tmp_path, element.outputVolueMute, true);

                    handlerDuration += outputDuration[i];
                }
                // Raising the flag and then removing queued ticks ends progress reporting before
                // the final message is sent.
                Tools.isFFExportEnd = true;
                ffBatchHandler.stop();
                if (handler != null) {
                    // The completion message has arg1 and arg2 both 100, obj true, and a Bundle
                    // holding isSpeedSelectAll true and the serialized elements list, whose
                    // outPutFileTmp paths name each result.
                    Message msgui = new Message();
                    msgui.arg1 = 100;
                    msgui.arg2 = 100;
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("isSpeedSelectAll", true);
                    mBundle.putSerializable("elements", elements);
                    msgui.setData(mBundle);
                    msgui.obj = true;
                    msgui.what = 0;
                    handler.sendMessage(msgui);
                }
            }
        }).start();

    }

    public static void readyForVideoFFExportBatch(Activity context, Handler handler, ArrayList<FastSlowElement> elements, int ffSpeed, String tmp_path) {
        // Same batch, with the speed index converted by getSpeedFromOldIntSpeed.
        Tools.readyForVideoFFExportBatchFloat(context, handler, elements, Tools.getSpeedFromOldIntSpeed(ffSpeed), tmp_path);
    }


    public static void readyForVideoFFExport_DetailedSpeed(Activity context, Handler handler, ArrayList<String> inputPathList, String outputPath
            , int startTime, int endTime, float ffSpeed, int targetWidth, int targetHeight, final String tmp_path, boolean outputVolueMute, boolean batch) {

        // Builds a single-clip SerializeEditData rooted at the app temp path, with editType 0 and
        // one trim, and stores the float speed as ffSpeed.
        final SerializeEditData editData = new SerializeEditData(EnFileManager.getAppTmpPath());
        editData.ffSpeed = ffSpeed;

        final int maxoutputEdge = Math.max(FxConfig.MAX_OUTPUT_VIDEO_WIDTH, FxConfig.MAX_OUTPUT_VIDEO_HEIGHT);
        // The target size is capped so that its longer side does not exceed the larger of
        // FxConfig's maximum output width and height.
        boolean needcompressBysize = Math.max(targetWidth, targetHeight) > maxoutputEdge;
        if (needcompressBysize) {
            if (targetWidth >= targetHeight) {
                float scalChang = maxoutputEdge / ((float) targetWidth);
                targetWidth = maxoutputEdge;

                // The long side becomes the cap, and the short side scales in proportion and is
                // then rounded down to a multiple of 8. With a cap of 1920, 2000x1130 scales by
                // 0.96 to 1920x1085, then to 1920x1080.
                targetHeight = Math.round(targetHeight * scalChang);
                targetHeight -= targetHeight % 8;
            } else {
                float scalChang = maxoutputEdge / ((float) targetHeight);
                targetHeight = maxoutputEdge;

                targetWidth = Math.round(targetWidth * scalChang);
                targetWidth -= targetWidth % 8;
            }
        }

        editData.compressWidth = targetWidth;
        editData.compressHeight = targetHeight;


        // Volume 0 mutes the output audio; otherwise 1 is stored.
        if (outputVolueMute) {
            editData.ffVideoVolume = 0;
        } else {
            editData.ffVideoVolume = 1;
        }

        editData.editType = 0;
        editData.trimTotalNum = 1;
        editData.trimOnlyAudioOrNot = 0;

        // The trim arrays have five slots but trimTotalNum is 1, so only slot 0 carries data: the
        // start in ms and a duration of endTime - startTime.
        int[] trimStarttime = new int[5];
        for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
            trimStarttime[tstartpos] = 0;
        }
        trimStarttime[0] = startTime;
        editData.trimStartTime = trimStarttime;
        int[] trimDuration = new int[5];
        for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
            trimDuration[tdpos] = 0;
        }

        trimDuration[0] = endTime - startTime;
        editData.trimDuration = trimDuration;

        editData.inputFilePath = new ArrayList<String>();
        // Only the first input path is used; further entries are ignored, and an empty list throws
        // here.
        editData.inputFilePath.add(inputPathList.get(0));
        editData.trimFilePath = new ArrayList<String>();
        editData.trimFilePath.add(outputPath);

        // Makes sure the app temp directory exists before the job refers to it.
        String sdDir = EnFileManager.getAppTmpPath();
        final File sddir = new File(sdDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }

        // Only a non-batch call starts a poller; batch runs report through FFBatchHandler instead.
        if (!batch) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }

                    // Posts native progress as arg1 out of 100 with obj false. With a handler, it
                    // leaves only after a post made while isFFExportEnd is already set, so the
                    // last value is delivered before the loop ends.
                    while (true) {
                        if (handler != null) {
                            Message msgui = new Message();
                            msgui.arg1 = AVTools.nativeGetProgress();
                            msgui.arg2 = 100;
                            msgui.obj = false;
                            msgui.what = 0;
                            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "FF",
                                    "nativeGetTranscodingRunningInfo call result:" + msgui.arg1 + "/" + msgui.arg2);
                            handler.sendMessage(msgui);
                        }
                        if (isFFExportEnd) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {

                        }

                    }
                }
            }).start();
        }
    }


    public static void readyForVideoReverseExport(final IExportListener iExportListener, ArrayList<String> inputPathList, String outputPath
            , int startTime, int endTime, int targetWidth, int targetHeight) {

        // Prepares a reverse job (editType 6) with the same size cap and single-trim layout as the
        // speed export, then starts two threads. One runs the native reverse and reports the
        // outcome; the other polls progress.
        final SerializeEditData editData = new SerializeEditData(EnFileManager.getAppTmpPath());

        final int maxoutputEdge = Math.max(FxConfig.MAX_OUTPUT_VIDEO_WIDTH, FxConfig.MAX_OUTPUT_VIDEO_HEIGHT);
        boolean needcompressBysize = Math.max(targetWidth, targetHeight) > maxoutputEdge;
        if (needcompressBysize) {
            if (targetWidth >= targetHeight) {
                float scalChang = maxoutputEdge / ((float) targetWidth);
                targetWidth = maxoutputEdge;
                targetHeight = Math.round(targetHeight * scalChang);
                targetHeight -= targetHeight % 8;
            } else {
                float scalChang = maxoutputEdge / ((float) targetHeight);
                targetHeight = maxoutputEdge;
                targetWidth = Math.round(targetWidth * scalChang);
                targetWidth -= targetWidth % 8;
            }
        }

        editData.compressWidth = targetWidth;
        editData.compressHeight = targetHeight;


        editData.editType = 6;
        editData.trimTotalNum = 1;
        editData.trimOnlyAudioOrNot = 0;

        int[] trimStarttime = new int[5];
        for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
            trimStarttime[tstartpos] = 0;
        }
        trimStarttime[0] = startTime;
        editData.trimStartTime = trimStarttime;
        int[] trimDuration = new int[5];
        for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
            trimDuration[tdpos] = 0;
        }

        trimDuration[0] = endTime - startTime;
        editData.trimDuration = trimDuration;


        editData.inputFilePath = new ArrayList<String>();
        editData.inputFilePath.add(inputPathList.get(0));
        editData.trimFilePath = new ArrayList<String>();
        editData.trimFilePath.add(outputPath);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The wake lock is held across nativeReverse and the listener calls, and released
                // as the thread's last step.
                PowerHelper powerHelper = new PowerHelper().obtainWakeLock(ContextUtilKt.appContext, "Tools::ReverseExport");

                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call begin");
                // Cleared only on this thread, so the poller sleeps 200 ms before its first read
                // to let this line run; without that it could see the initial true and quit at
                // once.
                isReverseExportEnd = false;

                AVTools.nativeReverse(editData.contentStorageAdapt());

                isReverseExportEnd = true;
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call end");


                if (iExportListener != null) {
                    Message msgui = new Message();
                    msgui.arg1 = 100;
                    msgui.arg2 = 100;
                    // EditorClipCompanion.isStopReverseExport decides the outcome: when set,
                    // onExportStop; when clear, a final 100 followed by onExportFinish with
                    // outputPath.
                    if (EditorClipCompanion.isStopReverseExport) {
                        msgui.obj = false;
                        iExportListener.onExportStop();
                    } else {
                        msgui.obj = true;

                        iExportListener.onExportUpdateProcess(100);//export to 100
                        iExportListener.onExportFinish(outputPath);
                    }
                }
                // 释放wakeLock
                powerHelper.releaseWakeLock();
            }
        }).start();


        // Polls every 500 ms after a 200 ms head start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                do {
                    // No progress is reported while the stop flag is set or when there is no
                    // listener; the loop still ends once isReverseExportEnd is true.
                    if (!EditorClipCompanion.isStopReverseExport && iExportListener != null) {
                        int export_progress = AVTools.nativeGetProgress();

                        iExportListener.onExportUpdateProcess(export_progress);
                        if (isReverseExportEnd) {
                            break;
                        }
                    }

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {

                    }

                } while (!isReverseExportEnd);
            }
        }).start();

    }

    /**
     * 声音变调视频导出
     */
    public static void readyForVoiceChangeExport(final IExportListener iExportListener, ArrayList<String> inputPathList, String outputPath
            , int startTime, int endTime, double frenquencyChangeRatio) {
        // Same two-thread pattern as the reverse export, with editType 7 and the pitch ratio
        // stored in frenquencyChangeRatio, but with no size cap and no wake lock, and with
        // progress polled every 200 ms.
        final SerializeEditData editData = new SerializeEditData(EnFileManager.getAppTmpPath());
        editData.editType = 7;
        editData.trimTotalNum = 1;
        editData.trimOnlyAudioOrNot = 0;
        int[] trimStarttime = new int[5];
        for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
            trimStarttime[tstartpos] = 0;
        }
        trimStarttime[0] = startTime;
        editData.trimStartTime = trimStarttime;
        int[] trimDuration = new int[5];
        for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
            trimDuration[tdpos] = 0;
        }
        trimDuration[0] = endTime - startTime;
        editData.trimDuration = trimDuration;
        editData.inputFilePath = new ArrayList<>();
        editData.inputFilePath.add(inputPathList.get(0));
        editData.trimFilePath = new ArrayList<>();
        editData.trimFilePath.add(outputPath);
        editData.frenquencyChangeRatio = frenquencyChangeRatio;
        new Thread(new Runnable() {
            @Override
            public void run() {
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call begin");
                // As with the reverse export, the poller's 200 ms head start lets this flag be
                // cleared before its first read.
                isVoiceChangeExportEnd = false;
                AVTools.nativeAudioChangeTone(editData.contentStorageAdapt());
                isVoiceChangeExportEnd = true;
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call end");

                if (iExportListener != null) {
                    // Stopping is read from the same EditorClipCompanion.isStopReverseExport flag
                    // that the reverse export uses.
                    if (EditorClipCompanion.isStopReverseExport) {
                        iExportListener.onExportStop();
                    } else {
                        iExportListener.onExportUpdateProcess(100);//export to 100
                        iExportListener.onExportFinish(outputPath);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                do {
                    if (!EditorClipCompanion.isStopReverseExport && iExportListener != null) {
                        int export_progress = AVTools.nativeGetProgress();
                        iExportListener.onExportUpdateProcess(export_progress);
                        if (isVoiceChangeExportEnd) {
                            break;
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }
                } while (!isVoiceChangeExportEnd);
            }
        }).start();
    }

    /**
     * 任意裁剪视频转码导出
     */
    public static void readyForVideoExport(Activity context, int editType, ArrayList<String> inputPathList, String outputPath, String trimTransPath
            , int startTime, int endTime, int compressWidth, int compressHeight) {
        // Forwards with exportduration 0 and an empty editorType.
        Tools.readyForVideoExport(context, editType, inputPathList, outputPath, trimTransPath, startTime, endTime,
                compressWidth, compressHeight, 0, "");
    }

    /**
     * 任意裁剪视频转码导出
     */
    public static void readyForVideoExport(Activity context, int editType, ArrayList<String> inputPathList, String outputPath, String trimTransPath
            , int startTime, int endTime, int compressWidth, int compressHeight, int exportduration, String editorType) {


        boolean isParamValid = true;
        // inputPathList.get(0) is read while logging, so an empty list throws before any job is
        // built.
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), null,
                "Tools.readyForVideoExport inputPath:" + inputPathList.get(0)
                        + "\noutputPath:" + outputPath + "\nstartTime:" + startTime + " endTime:" + endTime
                        + "\ncompressWidth:" + compressWidth + " compressWidth:"
                        + compressWidth);


        // Builds the job by editType: 0 is a plain trim, 1 and 2 are rejected, and any other value
        // becomes a trim with trimMode 1 that is rejected when both times are 0.
        final SerializeEditData editData = new SerializeEditData(EnFileManager.getAppTmpPath());
        if (editType == 0)
        {
            editData.editType = 0;
            editData.trimTotalNum = 1;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;

            // An output with an audio extension (getFileTypeFromName == 1), such as out.mp3, makes
            // the job export audio only; out.3gp counts as video because the video check comes
            // first.
            if (Tools.getFileTypeFromName(outputPath) == 1) {
                editData.trimOnlyAudioOrNot = 1;//export audio ,not video
            } else {
                editData.trimOnlyAudioOrNot = 0;
            }

            int[] trimStarttime = new int[5];
            for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
                trimStarttime[tstartpos] = 0;
            }
            trimStarttime[0] = startTime;
            editData.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
                trimDuration[tdpos] = 0;
            }

            trimDuration[0] = endTime - startTime;
            editData.trimDuration = trimDuration;

            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);


            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }

        } else if (editType == 1)
        {
            isParamValid = false;
        } else if (editType == 2)
        {
            isParamValid = false;

        } else
        {
            editData.editType = 0;
            editData.trimTotalNum = 1;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;
            editData.trimMode = 1;

            if ((startTime == 0) && (endTime == 0)) {
                isParamValid = false;
            }
            editData.trimOnlyAudioOrNot = 0;

            int[] trimStarttime = new int[5];
            for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
                trimStarttime[tstartpos] = 0;
            }
            trimStarttime[0] = startTime;
            editData.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
                trimDuration[tdpos] = 0;
            }

            trimDuration[0] = endTime - startTime;
            editData.trimDuration = trimDuration;


            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);

            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }
        }

        if (isParamValid) {
            context.finish();
        } else {
            context.finish();
        }
    }


    /**
     * 任意裁剪视频转码导出
     */
    public static SerializeEditData readyForVideoExportWithData(Context context, int editType, ArrayList<String> inputPathList, String outputPath, String trimTransPath
            , int startTime, int endTime, int compressWidth, int compressHeight, ArrayList<MediaClipTrim> trimList) {
        boolean isParamValid = true;
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), null,
                "Tools.readyForVideoExport inputPath:" + inputPathList.get(0)
                        + "\noutputPath:" + outputPath + "\nstartTime:" + startTime + " endTime:" + endTime
                        + "\ncompressWidth:" + compressWidth + " compressWidth:"
                        + compressWidth);


        // Same per-type setup as readyForVideoExport, returning the built job, with two more
        // editTypes: 5 for multi-segment trims and 6 for reverse.
        final SerializeEditData editData = new SerializeEditData(EnFileManager.getAppTmpPath());
        if (editType == 0)
        {
            editData.editType = 0;
            editData.trimTotalNum = 1;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;

            if (Tools.getFileTypeFromName(outputPath) == 1) {
                editData.trimOnlyAudioOrNot = 1;//export audio ,not video
            } else {
                editData.trimOnlyAudioOrNot = 0;
            }

            int[] trimStarttime = new int[5];
            for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
                trimStarttime[tstartpos] = 0;
            }
            trimStarttime[0] = startTime;
            editData.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
                trimDuration[tdpos] = 0;
            }

            trimDuration[0] = endTime - startTime;
            editData.trimDuration = trimDuration;

            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);


            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }

        }
        else if (editType == 5) {
            editData.editType = 5;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;


            if (Tools.getFileTypeFromName(outputPath) == 1) {
                editData.trimOnlyAudioOrNot = 1;//export audio ,not video
            } else {
                editData.trimOnlyAudioOrNot = 0;
            }

            int[] trimStarttime = new int[1];
            int[] trimDuration = new int[1];

            // editType 5 needs segments: a null or empty trimList returns null at once, without
            // finishing the activity.
            if (trimList == null || trimList.size() == 0) {
                trimStarttime[0] = startTime;
                trimDuration[0] = endTime - startTime;
                return null;
            } else {
                // One slot per segment: trims (0, 3000) and (10000, 2000) in ms give trimStartTime
                // [0, 10000], trimDuration [3000, 2000] and trimTotalNum 2.
                int trimNum = trimList.size();
                trimStarttime = new int[trimNum];
                trimDuration = new int[trimNum];
                for (int i = 0; i < trimNum; i++) {
                    MediaClipTrim mediaClipTrim = trimList.get(i);
                    trimStarttime[i] = mediaClipTrim.startTime;
                    trimDuration[i] = mediaClipTrim.duration;
                }
                editData.trimTotalNum = trimNum;
            }
            editData.trimStartTime = trimStarttime;

            editData.trimDuration = trimDuration;

            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);


            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }

            // Only this branch sets tempDir, to the app temp path.
            editData.tempDir = sdDir;
        } else if (editType == 6) {
            editData.editType = 6;
            editData.trimTotalNum = 1;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;


            if (Tools.getFileTypeFromName(outputPath) == 1) {
                editData.trimOnlyAudioOrNot = 1;//export audio ,not video
            } else {
                editData.trimOnlyAudioOrNot = 0;
            }

            int[] trimStarttime = new int[5];
            for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
                trimStarttime[tstartpos] = 0;
            }
            trimStarttime[0] = startTime;
            editData.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
                trimDuration[tdpos] = 0;
            }

            trimDuration[0] = endTime - startTime;
            editData.trimDuration = trimDuration;

            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);


            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }

        } else if (editType == 1) {
            isParamValid = false;
        } else if (editType == 2) {
            isParamValid = false;
        }
        else
        {
            editData.editType = 0;
            editData.trimTotalNum = 1;
            editData.compressWidth = compressWidth;
            editData.compressHeight = compressHeight;
            editData.trimMode = 1;

            if ((startTime == 0) && (endTime == 0)) {
                isParamValid = false;
            }
            editData.trimOnlyAudioOrNot = 0;

            int[] trimStarttime = new int[5];
            for (int tstartpos = 0; tstartpos < trimStarttime.length; tstartpos++) {
                trimStarttime[tstartpos] = 0;
            }
            trimStarttime[0] = startTime;
            editData.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            for (int tdpos = 0; tdpos < trimDuration.length; tdpos++) {
                trimDuration[tdpos] = 0;
            }

            trimDuration[0] = endTime - startTime;
            editData.trimDuration = trimDuration;


            editData.inputFilePath = new ArrayList<String>();
            editData.inputFilePath.add(inputPathList.get(0));
            editData.trimFilePath = new ArrayList<String>();
            editData.trimFilePath.add(outputPath);

            String sdDir = EnFileManager.getAppTmpPath();
            final File sddir = new File(sdDir);
            if (!sddir.exists()) {
                sddir.mkdirs();
            }
        }

        // An invalid request (editType 1 or 2, or a mode-1 trim with both times 0) returns null
        // and finishes the context when it is an Activity.
        if (isParamValid) {
            return editData;
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return null;
        }
    }

    public static int[] findMaxSize(float[] mappoint) {
        if (mappoint == null) {
            return null;
        }
        //宽度
        int[] wh = new int[2];
        // mappoint holds four corners as x,y pairs at indices 0 to 7, so it needs at least 8
        // elements. The width is the spread of the x values and the height the spread of the y
        // values, each cut to int first. Corners (10,20), (110,20), (110,70), (10,70) give [100,
        // 50].
        wh[0] = getSpread((int) mappoint[0], (int) mappoint[2], (int) mappoint[4], (int) mappoint[6]);
        wh[1] = getSpread((int) mappoint[1], (int) mappoint[3], (int) mappoint[5], (int) mappoint[7]);
        return wh;
    }

    /**
     * Returns the spread, max minus min. For example, 10, 110, 110 and 10 give 100.
     */
    public static int getSpread(int a, int b, int c, int d) {

        int[] x_arr = new int[4];
        x_arr[0] = a;
        x_arr[1] = b;
        x_arr[2] = c;
        x_arr[3] = d;
        int max = x_arr[0]; //声明一个最大值
        int min = x_arr[0];
        int sum = 0;
        for (int x : x_arr) {   // 循环判断最大值
            if (x > max) {
                max = x;
            }
            if (x < min) {
                min = x;
            }
            sum += x;
        }
        max -= min;
        return max;
    }

    public static int[] findXY(float[] mappoint) {
        if (mappoint == null) {
            return null;
        }
        int[] xy = new int[2];
        // The smallest x and y of the four corners, the top-left of their bounding box; the
        // corners above give [10, 20]. The (int) cast truncates toward zero, so 10.9 becomes 10
        // and -0.5 becomes 0.
        xy[0] = getMin((int) mappoint[0], (int) mappoint[2], (int) mappoint[4], (int) mappoint[6]);
        xy[1] = getMin((int) mappoint[1], (int) mappoint[3], (int) mappoint[5], (int) mappoint[7]);
        return xy;
    }

    public static int getMin(int a, int b, int c, int d) {

        int[] x_arr = new int[4];
        x_arr[0] = a;
        x_arr[1] = b;
        x_arr[2] = c;
        x_arr[3] = d;
        int min = x_arr[0]; //声明一个最小值
        int sum = 0;
        for (int x : x_arr) {   // 循环判断最小值
            if (x < min) {
                min = x;
            }
            sum += x;
        }
        return min;
    }

    public static int getTextSize(String str, int w) {
        int strWidth = 0;
        // Width per character by integer division: w 300 and a 7-character string give 42. str
        // must be non-empty, since a length of 0 divides by zero.
        strWidth = w / str.length();
        return strWidth;
    }

    public static int getTextWidth(String str, float fonsize) {
        Rect rect = new Rect();
        paint.setTextSize(fonsize);
        // getTextBounds returns the tight box around the drawn glyphs, so surrounding spacing is
        // left out and the width can differ from Paint.measureText.
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    public static int getTextHight(String str, int fonsize) {
        Rect rect = new Rect();
        paint.setTextSize(fonsize);
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    public static int getTextWidth(String str, int fonsize, int length) {
        Rect rect = new Rect();
        paint.setTextSize(fonsize);
        // Measures only the first length characters; length must not exceed str.length().
        paint.getTextBounds(str, 0, length, rect);
        return rect.width();
    }

    public static float getScaleToFontSize(float fontsize, float scale) {
        // Font 20 at scale 1.5 gives 30; the two log lines record the size before and after.
        float size = fontsize * scale;
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "字体改变了  0 =" + fontsize);
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "字体改变了  1 =" + size);
        return size;
    }



    /**
     * 读取assets中的json文件
     */

    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Lines are appended without separators, so a multi-line asset comes back as a single
            // line; any failure returns null rather than a partial string.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    public static String getAssetsPath(Context context, boolean isDefault) {
        String fileName = "changelog/changelog";
        String endStr = ".txt";
        // Builds changelog asset names. The default is changelog/changelog_en.txt. A Chinese
        // locale adds the country, so zh and CN give changelog/changelog_zh_CN.txt. Other
        // languages use only the language, such as changelog/changelog_fr.txt.
        if (isDefault) {
            return String.format("%s%s", fileName + "_en", endStr);
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("zh")) {
                return String.format("%s_%s_%s%s", fileName, locale.getLanguage(), locale.getCountry(), endStr);
            } else {
                return String.format("%s_%s%s", fileName, locale.getLanguage(), endStr);
            }
        }
    }

    public static ArrayList<AppInfo> createInfos(String fileStr) {
        ArrayList<AppInfo> infs = new ArrayList<AppInfo>();
        // Entries are separated by a blank line. The first line of each block is the title and
        // every later line goes into info followed by a newline, so "v2\nfix a\nfix b" gives title
        // "v2" and info "fix a\nfix b\n". An empty block yields null, which is still added to the
        // list.
        String srr[] = fileStr.split("\n\n");
        for (String appStr : srr) {
            AppInfo inf = Tools.createInfoForString(appStr);
            infs.add(inf);
        }
        return infs;
    }

    private static AppInfo createInfoForString(String str) {
        if (str.equals("")) return null;
        AppInfo inf = null;
        String[] srr = str.split("\n");
        inf = new AppInfo();
        inf.title = srr[0];
        inf.info = "";
        for (int i = 0; i < srr.length; i++) {
            if (i != 0) {
                inf.info += srr[i] + "\n";
            }
        }
        return inf;
    }

    public static String readPath(Context context, String path, String oldpath) {
        String tmp = "";
        BufferedReader bufReader = null;
        String result = "";
        try {
            try {
                // Falls back to oldpath only when opening path throws FileNotFoundException, which
                // AssetManager.open raises for a missing asset. If oldpath fails too, the
                // IOException is caught below and "" is returned. Every line read gets a trailing
                // newline.
                bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
            } catch (FileNotFoundException e) {
                bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open(oldpath)));
            }
            while ((tmp = bufReader.readLine()) != null) {
                result += tmp + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static List<HashMap<String, String>> getJsonData(String path) {
        try {
            List<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
            // The argument itself is parsed as JSON array text, not opened as a file. Each element
            // needs title and info keys: a malformed element or a missing key makes the whole call
            // return null, and an empty array gives an empty list.
            JSONArray jsonArray = new JSONArray(path);
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("title", jsonObject.getString("title"));
                hashMap.put("info", jsonObject.getString("info"));
                infoList.add(hashMap);
            }
            return infoList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static boolean isApkDebugable(Context context) {
        // After the first successful read the answer comes from the cache, and later contexts are
        // ignored. A null context falls back to the application context. If reading fails the flag
        // stays -1, so the next call tries again.
        if (isApkDebugableFlag == 1) {
            return true;
        } else if (isApkDebugableFlag == 0) {
            return false;
        }

        if (context == null) {
            context = ContextUtilKt.appContext.getApplicationContext();
        }

        boolean isApkInDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            isApkInDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isApkInDebug) {
                isApkDebugableFlag = 1;
            } else {
                isApkDebugableFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApkInDebug;
    }

    public static float[] calScreenPixels(Activity act) {
        float[] results = new float[3];

        final DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Returns [widthPixels, heightPixels, density] of the activity's default display, such as
        // [1080, 2340, 3.0].
        results[0] = dm.widthPixels;
        results[1] = dm.heightPixels;

        results[2] = dm.density;

        return results;
    }

    public static MediaInfoHelper getMediaInfoHelper(String inputPath) {
        // Both native media helpers pass the path through ScopedStorageURI.wrapperPathForJNI with
        // false before it reaches native code.
        return new MediaInfoHelper(ScopedStorageURI.wrapperPathForJNI(inputPath, false));
    }

    public static long getAudioRealDuration(String inputPath) {
        return AVTools.nativeGetAudioRealDuration(ScopedStorageURI.wrapperPathForJNI(inputPath, false));
    }

    /**
     * Holds the application context, not the activity given to the constructor.
     */
    private Context context;
    /**
     * Identifies this export's DownloadNotification for update and delete.
     */
    int ex_id = -1;
    String exportName;
    private Activity localActivity;
    public int mExportState = 0;

    /**
     * Starts an export as soon as the instance is built. A null activity, or a request with
     * neither mediaDB nor editData, returns before anything is set and leaves a dormant instance.
     * Otherwise it resets mResultNoError, stores the type, data and flags, and calls
     * startVideoExport20, which does nothing while another export runs. That call creates a
     * Handler, so this constructor must run on a thread with a Looper.
     */
    public Tools(Activity context, int ExportType, MediaDatabase mediaDB, SerializeEditData editData, String editorType, Boolean isTrimVideoTranscode) {
        super();
        if (context == null) {
            return;
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "正在导出");
        this.context = ContextUtilKt.appContext;

        if (mediaDB == null && editData == null) {
            return;
        }

        mResultNoError = true;

        mVideoExportType = ExportType;

        mEditData = editData;
        mMediaDB = mediaDB;
        this.editorType = editorType;

        this.isTrimVideoTranscode = isTrimVideoTranscode;
        startVideoExport20(context);
    }

    public static void nativeAbortTranscoding() {
        // Static counterpart of StopVideoExport: aborts native work without touching isExporting
        // or any instance state.
        AVTools.nativeAbort();
    }

    public static GL_VERSION getGLEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the lower
        // 16, so 0x30001 is ES 3.1. 0x20000 and every unlisted value map to GL_00020000.
        switch (info.reqGlEsVersion) {
            case 0x10001:
                return GL_VERSION.GL_00010001;
            case 0x30000:
                return GL_VERSION.GL_00030000;
            case 0x30001:
                return GL_VERSION.GL_00030001;
            case 0x30002:
                return GL_VERSION.GL_00030002;
            default:
                return GL_VERSION.GL_00020000;
        }
    }

    /**
     * Each constant name spells the matching reqGlEsVersion value in eight hex digits, so
     * GL_00030002 is ES 3.2.
     */
    public enum GL_VERSION {
        GL_00010001,
        GL_00020000,
        GL_00030000,
        GL_00030001,
        GL_00030002;
    }

    /**
     * 视频相关
     */
    public double mVideoEditingDuration;
    /**
     * Uptime stamps in ms taken around the native export; mVideoEditingDuration holds their
     * difference in seconds, so 12500 ms gives 12.5.
     */
    public long mVideoEditingStartTime;
    public long mVideoEditingEndTime;

    /**
     * 是否没有出错
     */
    public boolean mResultNoError = true;

    /**
     * 是否继续正在处理
     */
    public boolean mContinueProcessing = true;

    /**
     * 视频导出类型
     */
    private int mVideoExportType = 0;

    private int[] mResult = new int[]{0, 0};

    /**
     * 导出进度
     */
    private int trimCompressProgress = 0;


    /**
     * 导出过程
     */
    public static final int CLIP_PROCESSING_STATE = 0;

    /**
     * 合并
     */
    public static final int MERGING_STATE = 1;

    /**
     * 添加配乐
     */
    public static final int MUSIC_ADDING_STATE = 2;

    /**
     * 导出老的
     */
    public static final int OLD_EXPORT_STATE = 3;


    /**
     * 界面显示对应的值
     */
    public static final int FILE_BROWSER_VIEW = 0;
    public static final int RECORDVIDEO_BROWSER_VIEW = 1;
    public static final int EDITOR_BROWSER_VIEW = 2;
    public static final int TRIM_SELECT_BROWSER_VIEW = 3;
    public static final int PRIVATE_LIST_VIEW = 4;
    public static final int RECORDVIDEO_SELECT_VIEW = 5;
    public static final int EDITOR_BROWSER_VIEW_VIDEO = 6;
    public static final int EDITOR_BROWSER_VIEW_AUDIO = 7;
    public static final int EDITOR_BROWSER_VIEW_IMAGE = 8;

    /**
     * 保存mp3.aac,amr 模式
     */
    public static final int SAVE_MP3_MODE = 4;
    public static final int SAVE_AAC_MODE = 6;
    public static final int SAVE_AMR_MODE = 7;

    public static final int TRIM_MODE0 = 0;

    public static final int TRIM_MODE1 = 1;

    public static final int SPLIT_MODE = 2;

    public static final int MERGE_MODE = 3;

    public static final int FRAME_GRAB_MODE = 5;

    /**
     * 排序方式
     */
    public static final int SORT_ASCENDING = 0x01;
    public static final int SORT_DESCENDING = 0x02;

    /**
     * VIDEO_PROJECTION 各列的下标
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_DATA_PATH = 1;
    public static final int INDEX_DATE_TAKEN = 2;
    public static final int INDEX_TITLE = 3;
    public static final int INDEX_MIMI_THUMB_MAGIC = 4;
    public static final int INDEX_MIME_TYPE = 5;
    public static final int INDEX_DATE_MODIFIED = 6;
    public static final int INDEX_SIZE = 7;
    public static final int INDEX_DURATION = 8;

    /**
     * Created by startVideoExport20 on the constructing thread's looper. The export thread and the
     * timer both post to it, so it must be assigned before either of them starts.
     */
    private Handler mHandler;


    //移动到后台，点击取消停止导出
    public void onBackPressed(Boolean isEditClipTransCode, Boolean isStopExporting) {
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "onBackPressed");
        // Stops when the double-press window is open or the caller forces a stop. Stopping cancels
        // the timer, aborts native work, dismisses the dialog, finishes localActivity unless this
        // is a clip transcode, and removes the background notification. It also deletes the output
        // file when mVideoExportType is non-zero and the job has editType 0, 5 or 6.
        if (isfinished || isStopExporting) {
            stopTimerTask();
            StopVideoExport();
            if (dialog != null) {
                dialog.dismiss();
            }
            if (localActivity != null) {
                if (!isEditClipTransCode) {
                    localActivity.finish();
                }
            }

            if (isBgExport) {
                DownloadNotification.delete(ex_id);
            }
            String deletExportName = null;
            if (mVideoExportType != 0) {
                if (mEditData != null &&
                        (mEditData.editType == 0
                                || mEditData.editType == 5
                                || mEditData.editType == 6)) {
                    if (mEditData.trimFilePath != null && mEditData.trimFilePath.size() > 0) {
                        deletExportName = mEditData.trimFilePath.get(0);
                    }
                }
            }
            if (deletExportName != null) {
                File outFile = new File(deletExportName);
                if (outFile.exists()) {
                    outFile.delete();
                }
            }
        } else {

            // First press: a second press within 2 seconds stops the export.
            new Thread() {
                public void run() {

                    // The window opens at once and closes 2 s later on this thread; an interrupt
                    // leaves it open.
                    isfinished = true;
                    try {
                        Thread.sleep(2000);
                        isfinished = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public void setDimAmount(Dialog dialog, float dimAmount) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount; // Dim level. 0.0 - no dim, 1.0 - completely opaque
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * True during the 2-second window after a first back press; set and cleared by the thread in
     * onBackPressed.
     */
    boolean isfinished;

    private void handleFinish(Activity activity) {
        // Runs at most once per export: a null mTimer means stopTimerTask already ran, through a
        // stop, an error or an earlier finish, so nothing is reported. Otherwise it shows 100,
        // stops the timer, and picks trimFilePath[0] for editTypes 0, 5 and 6 and "" for any other
        // type. It then notifies exportCallback, mExportTaskCallBack, the media scanner and
        // iExportListener, in that order.
        if (mTimer == null) return;
        if (isBgExport) {
            DownloadNotification.update(exportName, ex_id, 100);
        }
        if (mProgress != null) {
            mProgress.setProgress(100);
        }
        stopTimerTask();

        if (mEditData.editType == 0) {
            outputPath = mEditData.trimFilePath.get(0);
        } else if (mEditData.editType == 5) {
            outputPath = mEditData.trimFilePath.get(0);
        } else if (mEditData.editType == 6) {
            outputPath = mEditData.trimFilePath.get(0);
        } else {
            outputPath = "";
        }
        // Any exception from dismissing the dialog is swallowed, so the completion calls below
        // still run.
        try {
            if (activity != null) {
                if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }

        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "dialog.dismiss handleFinish");
        if (exportCallback != null) {
            exportCallback.onComplete(outputPath, mMediaDB);
        }
        if (mExportTaskCallBack != null) {
            mExportTaskCallBack.onVideoExportEnd(outputPath, mMediaDB);
        }
        // 扫描生成的文件
        new SingleMediaScanner(ContextUtilKt.appContext, new File(outputPath));

        if (iExportListener != null) {
            iExportListener.onExportFinish(outputPath);
        }
    }

    /**
     * Removes the notification only when this export runs in the background.
     */
    public void deleNotifily() {
        if (isBgExport) {
            DownloadNotification.delete(ex_id);
        }

    }

    public static void showExportVideoInfo(long freeSize, long needSize, int outPutWidth, int outPutHeight, long orignSize) {
        // Logs only in a debuggable build, using the cached answer from isApkDebugable.
        if (!Tools.isApkDebugable(ContextUtilKt.appContext)) {
            return;
        }
        // Sizes arrive in KB and are shifted left by 10 to get bytes, so 2048 KB becomes 2097152.
        freeSize = freeSize << 10;
        needSize = needSize << 10;
        orignSize = orignSize << 10;

        String info = "";
        // The output size is shown when outPutWidth is non-zero, else the source size when
        // orignSize is non-zero, else only the free and needed sizes.
        if (outPutWidth != 0) {
            info = "Export Video Info:\noutPutWidth:" + outPutWidth + "\noutPutHeight:" + outPutHeight + "\nfreeSize:" + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:" + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        } else if (orignSize != 0) {
            info = "Export Video Info:\norignSize:" + FileUtil.getFileSizeFormat(orignSize, 1073741824L) + "\nfreeSize:" + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:" + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        } else {
            info = "Export Video Info:\nfreeSize:" + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:" + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", info.replaceAll("\n", " "));
    }

    /**
     * 视频合并开始导出
     */
    public static int musicTrimSplitMergeByJNI(SerializeEditData editData) {
        // Runs a trim job on the calling thread and returns the native result code, which
        // startVideoExport20 reads as success when it is 0.
        return AVTools.nativeAVTrim(editData.contentStorageAdapt());
    }

    private void startVideoExport20(final Activity activity) {
        // isExporting is static, so one export runs at a time across all instances; a second
        // request returns here, and its instance never gets a handler or a running timer.
        if (isExporting) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 is exporting~");
            return;
        }

        isExporting = true;
        Thread exportThread = new Thread(new Runnable() {
            public void run() {

                PowerHelper powerHelper = new PowerHelper().obtainWakeLock(ContextUtilKt.appContext, "Tools::VideoExport20");

                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 begin exporting");
                mVideoEditingStartTime = SystemClock.uptimeMillis();

                int result = 0;
                // With isTrimVideoTranscode true no native call runs and result stays 0, so the
                // export goes straight to the success message.
                if (!isTrimVideoTranscode) {
                    // Non-zero compress sizes take precedence over editType and select
                    // nativeVideoCompress. Otherwise editType 5 selects the multi-segment trim, 6
                    // the reverse, and every other type the plain trim.
                    if (mEditData.compressWidth != 0 && mEditData.compressHeight != 0) {
                        result = AVTools.nativeVideoCompress(mEditData.contentStorageAdapt());
                    } else if (mEditData.editType == 5) {
                        result = AVTools.nativeMultiAVTrim(mEditData.contentStorageAdapt());
                    } else if (mEditData.editType == 6) {
                        result = AVTools.nativeReverse(mEditData.contentStorageAdapt());
                    } else if (mEditData.editType == 0) {
                        result = AVTools.nativeAVTrim(mEditData.contentStorageAdapt());
                    } else {
                        result = AVTools.nativeAVTrim(mEditData.contentStorageAdapt());
                    }
                }

                powerHelper.releaseWakeLock();
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 end exporting");
                // A non-zero result posts message 1 (error) and frees isExporting; 0 records the
                // timing and posts 2 (finish).
                if (result != 0) {
                    mHandler.sendEmptyMessage(1);//if fail
                    isExporting = false;
                    return;

                }

                mVideoEditingEndTime = SystemClock.uptimeMillis();
                mVideoEditingDuration = (mVideoEditingEndTime - mVideoEditingStartTime) / 1000.0;

                mHandler.sendEmptyMessage(2);
                isExporting = false;
            }
        });


        // new Handler() binds to the current thread's Looper, so this method must run where one
        // exists. It is assigned before exportThread.start() and before the timer is scheduled, so
        // neither ever posts to a null handler.
        mHandler = new Handler() {
            public void handleMessage(final Message msg) {
                Bundle b = msg.getData();
                if (b != null) {
                    // A Bundle that carries "errcode" is treated as a cancel, whatever msg.what
                    // is: the timer stops, native work aborts, the dialog and activity close, and
                    // the notification is removed.
                    String errorcode = b.getString("errcode");
                    if (errorcode != null) {//取消
                        stopTimerTask();
                        StopVideoExport();
                        dialog.dismiss();
                        activity.finish();
                        if (isBgExport) {
                            DownloadNotification.delete(ex_id);
                        }
                        return;
                    }
                }

                switch (msg.what) {
                    case 0:
                        // Progress reaches both callbacks unclamped, while the seek bar and title
                        // are capped at 100: a value of 105 shows as 100/100 but reaches listeners
                        // as 105.
                        if (trimCompressProgress > 0) {
                            int progress = trimCompressProgress;

                            if (mExportTaskCallBack != null) {
                                mExportTaskCallBack.onExportProgress(progress);
                            }

                            if (iExportListener != null) {
                                iExportListener.onExportUpdateProcess(progress);
                            }

                            if (mProgress != null) {
                                if (progress <= 100) {
                                    mProgress.setProgress(progress);
                                } else {
                                    mProgress.setProgress(100);
                                }
                            }

                            if (mExportTitleTextView != null) {
                                if (progress <= 100) {
                                    mExportTitleTextView.setText(progress + "/100");
                                } else {
                                    mExportTitleTextView.setText("100/100");
                                }
                            }
                            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "正在导出=" + progress);

                            if (isBgExport) {
                                DownloadNotification.update(exportName, ex_id, progress);
                            }
                        }
                        break;

                    case 1:
                        // On error, progress stops and the dialog closes; only mExportTaskCallBack
                        // is told, not exportCallback or iExportListener.
                        stopTimerTask();
                        if (dialog != null) {
                            dialog.dismiss();
                            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "startVideoExport case 1 ");
                        }
                        if (mExportTaskCallBack != null) {
                            mExportTaskCallBack.onVideoExportError();
                        }

                        break;

                    case 2:

                        handleFinish(activity);
                        break;
                    default:
                        break;
                }//switch
            }//handleMessage
        };//handler
        exportThread.start();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // Polls native progress every 500 ms from time 0 on the timer's thread and posts
                // message 0 only when the value rises, so trimCompressProgress never decreases and
                // repeated values are not sent again.
                int progress = AVTools.nativeGetProgress();
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "javaget exportprogress " + progress);
                if (progress > trimCompressProgress) {
                    trimCompressProgress = progress;
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        // mTimer is created with the instance and cancelled by stopTimerTask, and a cancelled
        // Timer cannot be scheduled again, so each instance runs a single export.
        mTimer.schedule(timerTask, 0, 500);

    }


    public void StopVideoExport() {
        // Clears the global isExporting so a new export may start, marks processing as stopped and
        // aborts the native job.
        isExporting = false;
        mContinueProcessing = false;
        AVTools.nativeAbort();
    }

    public void stopTimerTask() {
        if (mTimer != null) {
            // Nulling the timer after cancelling it is also the signal that handleFinish checks in
            // order to skip a late finish.
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Notified on success with the output path and the media database.
     */
    ExportCallback exportCallback;


    public void setOnExportCallback(Tools.ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    private ExportTaskCallBack mExportTaskCallBack;

    public void setOnGetTaskCallback(ExportTaskCallBack mExportTaskCallBack) {
        this.mExportTaskCallBack = mExportTaskCallBack;
    }

    public interface ExportCallback {

        void onComplete(String outputPath, MediaDatabase myMediaDB);
    }

    /**
     * Gets progress updates and the finish call from this instance; onExportStop is called only by
     * the static reverse and voice-change exports.
     */
    public IExportListener iExportListener;

    public void setIExportListener(IExportListener iExportListener) {
        this.iExportListener = iExportListener;
    }


    /**
     * When true, progress and completion also update the DownloadNotification named by exportName
     * and ex_id, and a stop removes it.
     */
    private boolean isBgExport;

    /**
     * 导出任务
     */
    private SerializeEditData mEditData = null;
    private MediaDatabase mMediaDB = null;
    /**
     * Runs its task on a daemon thread; created per instance and set to null by stopTimerTask.
     */
    private Timer mTimer = new Timer(true);

    /**
     * 视频导出类型
     */
    private String editorType = "";
    private Boolean isTrimVideoTranscode;

    /**
     * Set by handleFinish to the path reported to the callbacks and the media scanner.
     */
    String outputPath = null;

    /**
     * Optional progress views; the handler updates each one only when it is non-null.
     */
    private SeekBar mProgress = null;
    private TextView mExportTitleTextView = null;
    public Dialog dialog;

}

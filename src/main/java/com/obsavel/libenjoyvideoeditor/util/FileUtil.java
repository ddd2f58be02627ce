package com.obsavel.libenjoyvideoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the editor: existence, names, sizes, reading and writing text, copying,
 * recursive deletion, and saving bitmaps.
 */
public class FileUtil {

    public static boolean isFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** The file or folder exists. */
    public static boolean isExistFile(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean mkdirs(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileNameByPath(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /** "/a/b/c.mp4" gives "/a/b". */
    public static String getFilePathByPath(String path) {
        int index = path.lastIndexOf(File.separator);
        return index > 0 ? path.substring(0, index) : "";
    }

    /** The name without its extension: "c.mp4" gives "c". */
    public static String getFileNameNoEx(String name) {
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if (dot > -1) {
                return name.substring(0, dot);
            }
        }
        return name;
    }

    /** The extension without the dot ("ttf"); "" when there is none. */
    public static String getExtensionName(String path) {
        if (path != null && path.length() > 0) {
            int dot = path.lastIndexOf('.');
            if (dot > -1 && dot > path.lastIndexOf(File.separator)) {
                return path.substring(dot + 1);
            }
        }
        return "";
    }

    /** Size of the file in bytes; 0 when it does not exist. */
    public static long getFileSize(String path) {
        return getFileSize(path, false);
    }

    /** Size in bytes; with recursive, a folder gives the size of everything in it. */
    public static long getFileSize(String path, boolean recursive) {
        if (path == null) {
            return 0;
        }
        return sizeOf(new File(path), recursive);
    }

    private static long sizeOf(File file, boolean recursive) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = recursive ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, true);
            }
        }
        return size;
    }

    /**
     * A size as text in the largest unit up to unit (1024 = KB, 1024^2 = MB, 1024^3 = GB) that the
     * size reaches, two decimals: 1536 with the GB unit gives "1.5KB".
     */
    public static String getFileSizeFormat(long size, long unit) {
        long[] units = {1024L * 1024 * 1024, 1024L * 1024, 1024L};
        String[] names = {"GB", "MB", "KB"};
        for (int i = 0; i < units.length; i++) {
            if (units[i] <= unit && (size >= units[i] || units[i] == 1024L)) {
                BigDecimal value = new BigDecimal(size * 1.0 / units[i]).setScale(2, BigDecimal.ROUND_HALF_UP);
                return value.stripTrailingZeros().toPlainString() + names[i];
            }
        }
        return size + "B";
    }

    /** Device RAM in MB. */
    public static long getTotalMemoryMB(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    /** The video has more pixels than the editor takes. */
    public static boolean isTooLargeForVideoSize(Context context, String path, boolean isVideo) {
        return isVideo && !MediaInfoUtil.INSTANCE.isSupVideoSize(path);
    }

    /** The whole text file (UTF-8); null when it can't be read. */
    public static String read(String path) {
        if (!isFile(path)) {
            return null;
        }
        try (InputStream in = EnjoyFileInputStream.getFileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Everything left in the stream as UTF-8 text; the stream stays open. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean writeTextFile(String path, byte[] data, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the database version into the version file. */
    public static void setFileDbOldVersion(String versionFilePath, int version) {
        File file = new File(versionFilePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        writeTextFile(versionFilePath, String.valueOf(version).getBytes(StandardCharsets.UTF_8), false);
    }

    public static boolean copyFile(String src, String dst) {
        if (!isFile(src)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the raw resource rawId into the file dst. */
    public static boolean copyRawFileToSdcard(Context context, int rawId, String dst) {
        try (InputStream in = context.getResources().openRawResource(rawId); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(dst).delete();
            return false;
        }
    }

    /** Copies the raw resource rawId (a bundled video) into the file dst; a failed copy throws. */
    public static void saveVideoToSdcard(Context context, String dst, int rawId) throws IOException {
        if (!copyRawFileToSdcard(context, rawId, dst)) {
            throw new IOException("cannot copy raw " + rawId + " to " + dst);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteAll(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteAll(String path) {
        return path != null && deleteAll(new File(path));
    }

    public static boolean deleteDirectory(String dir) {
        File file = new File(dir);
        return file.isDirectory() && deleteAll(file);
    }

    /** Deletes a file or a folder. */
    public static void deleteGeneralFile(String path) {
        deleteAll(path);
    }

    public static Bitmap getBitmapByRid(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromSDFile(String path, BitmapFactory.Options options) {
        if (!isFile(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmapToSdCardJPG(Bitmap bitmap, String path, int quality) {
        return saveBitmap(bitmap, path, quality, 0, Bitmap.CompressFormat.JPEG);
    }

    /** Saves the bitmap as JPEG, turned by rotation degrees. */
    public static boolean saveBitmapToSdCardJPG(Bitmap bitmap, String path, int quality, int rotation) {
        return saveBitmap(bitmap, path, quality, rotation, Bitmap.CompressFormat.JPEG);
    }

    /** Saves the bitmap as PNG, turned by rotation degrees. */
    public static boolean saveBitmapToSdCardPNG(Bitmap bitmap, String path, int quality, int rotation) {
        return saveBitmap(bitmap, path, quality, rotation, Bitmap.CompressFormat.PNG);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, int quality, int rotation, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap out = bitmap;
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return out.compress(format, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != bitmap) {
                out.recycle();
            }
        }
    }
}

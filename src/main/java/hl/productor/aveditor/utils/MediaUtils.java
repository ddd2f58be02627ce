/*
 * String helpers that split a file path or URI into name and extension, classify it as video,
 * audio or picture by extension, spot content URIs, and deep-copy an object through serialization.
 * The extension and name methods build on getExtensionDotIndex, which only counts a dot that comes
 * after the last '/'.
 */
package hl.productor.aveditor.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class MediaUtils {

    /**
     * Returns the index of the extension dot, or -1. Example: "dir/x.mp4" gives 5, while "a.b/c"
     * gives -1 because its dot sits before the last '/'. Null and empty both give -1.
     */
    public static int getExtensionDotIndex(String filePath) {
        int index = -1;
        if(!TextUtils.isEmpty(filePath)) {
            int dot = filePath.lastIndexOf('.');
            int seperator = filePath.lastIndexOf('/');
            //点在最后一个分隔符之前，不算后缀
            if(seperator >= dot) {
                dot = -1;
            }
            if(dot > -1 && dot < filePath.length()) {
                index = dot;
            }
        }
        return index;
    }

    /**
     * Extension including the dot, e.g. ".mp4", or "" when there is none; a trailing dot as in
     * "x." yields ".".
     */
    public static String getExtensionWithdot(String filePath) {
        String extension = "";
        int dotindex = getExtensionDotIndex(filePath);
        if(dotindex >= 0) {
            extension = filePath.substring(dotindex);
        }
        return extension;
    }

    /**
     * Same as getExtensionWithdot without the dot, so "x." yields "".
     */
    public static String getExtensionWithoutdot(String filePath) {
        String extension = "";
        int dotindex = getExtensionDotIndex(filePath);
        if(dotindex >= 0) {
            extension = filePath.substring(dotindex + 1);
        }
        return extension;
    }

    /**
     * Last path segment without its extension. Example: "/sdcard/a.mp4" has its dot at 9 and its
     * slash at 7, giving substring(8, 9) = "a". A path ending in '/' gives "", since start and end
     * both equal the length.
     */
    public static String getName(String filePath) {
        String name = "";
        if(!TextUtils.isEmpty(filePath)) {
            int dotindex = getExtensionDotIndex(filePath);
            //单纯文件夹&无后缀
            if(dotindex < 0) {
                dotindex = filePath.length();
            }
            int seperator = filePath.lastIndexOf('/');
            if(seperator <= -1 || seperator >= filePath.length()) {
                seperator = -1;
            }
            //直接去掉了路径，预防收尾都是//
            seperator += 1;
            if(seperator < dotindex) {
                name = filePath.substring(seperator , dotindex);
            }
        }
        return name;
    }

    /**
     * Everything after the last '/', e.g. "/a/b.txt" gives "b.txt"; a trailing '/' gives "".
     */
    public static String getNameWithExtension(String filePath) {
        String name = "";
        if(!TextUtils.isEmpty(filePath)) {
            int seperator = filePath.lastIndexOf('/');
            if(seperator <= -1 || seperator >= filePath.length()) {
                seperator = -1;
            }
            //直接去掉了路径，预防收尾都是//
            seperator += 1;
            name = filePath.substring(seperator);
        }
        return name;
    }

    /**
     * The path is lowercased before lookup, so "CLIP.MP4" matches. "3gp" is also in isMusicType's
     * list, so such files pass both checks.
     */
    public static boolean isVideoType(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        String extension = getExtensionWithoutdot(path.toLowerCase());
        if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mp4")
                || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mov")
                || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("rmvb")
                || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("rm")) {
            return true;
        }
        return false;
    }

    public static boolean isMusicType(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        String extension = getExtensionWithoutdot(path.toLowerCase());
        if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("aac")
                || extension.equalsIgnoreCase("3ga") || extension.equalsIgnoreCase("m4a")
                || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("wav")
                || extension.equalsIgnoreCase("ape") || extension.equalsIgnoreCase("flac")
                || extension.equalsIgnoreCase("ogg") || extension.equalsIgnoreCase("vqf")
                || extension.equalsIgnoreCase("mod") || extension.equalsIgnoreCase("aiff")
                || extension.equalsIgnoreCase("au") || extension.equalsIgnoreCase("wma")
                || extension.equalsIgnoreCase("ac3") || extension.equalsIgnoreCase("amr")) {
            return true;
        }
        return false;
    }

    /**
     * Decides by extension only; the file content is never read.
     */
    public static boolean isPictrueType(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        String extension = getExtensionWithoutdot(path.toLowerCase());
        if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")
                || extension.equalsIgnoreCase("heif")|| extension.equalsIgnoreCase("heic")
                || extension.equalsIgnoreCase("gif")) {
            return true;
        }
        return false;
    }

    public static boolean isContentPath(String path) {
        if(!TextUtils.isEmpty(path)) {
            if (path.startsWith("content://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies through Java serialization, so the whole object graph must be Serializable. Any
     * failure, including a non-serializable member, prints the stack trace and returns null.
     */
    public static Object deepCopyObject(Object object){
        Object copyObject = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(object);
            ByteArrayInputStream bis = new ByteArrayInputStream(bao.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            copyObject = ois.readObject();
            bao.close();
            oos.close();
            bis.close();
            ois.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyObject;
    }

}

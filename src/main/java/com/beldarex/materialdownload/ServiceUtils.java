package com.beldarex.materialdownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.EditorApp;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.SiteInfoBean;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Checks the download service needs: network, free space, downloaded files and the download state
 * of materials.
 */
public class ServiceUtils {
    /** Download states kept in {@code EditorApp.materialMap}. */
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_NEED_UPDATE = 4;
    public static final int STATE_PAUSED = 5;

    /**
     * @return true when a network is connected
     */
    public static boolean checkNetState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @param path a material's path without its archive extension
     * @return true when its unpacked folder or file exists
     */
    public static boolean isHasFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * @return the free bytes of the external storage, 0 when it is not mounted
     */
    public static long readSdCardAvailableSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    /**
     * @return the free bytes of the internal data storage
     */
    public static long readDeviceAvailableInternalSpace() {
        return availableBytes(Environment.getDataDirectory());
    }

    private static long availableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the total length a download recorded in {@code filePath + ".size"}.
     *
     * @return the length, or 0 when there is no record
     */
    public static int read_size_download(String filePath) {
        File sizeFile = new File(filePath + ".size");
        if (!sizeFile.exists()) {
            return 0;
        }
        DataInputStream input = null;
        try {
            input = new DataInputStream(new FileInputStream(sizeFile));
            return input.readInt();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts each material's download state into the app's material map, keyed by its id:
     * downloaded (3), or needing an update (4) when the server has a newer version; downloading (1)
     * or paused (5) while a task for it exists; else not downloaded (0).
     */
    public static void setMaterialState(Context context, ArrayList<Material> materials) {
        if (materials == null) {
            return;
        }
        EditorApp app = EditorApp.Companion.getApp();
        Hashtable<String, Integer> materialMap = app.getMaterialMap();
        Hashtable<String, SiteInfoBean> taskList = app.getTaskList();
        for (Material material : materials) {
            if (material == null) {
                continue;
            }
            String key = "" + material.getId();
            int state = STATE_NOT_DOWNLOADED;
            SiteInfoBean saved = app.getDownloader().downDb.query(material.getId());
            if (saved != null && saved.state == 3 && saved.sFilePath != null && new File(saved.sFilePath).exists()) {
                state = material.getVer_code() > saved.materialVerCode ? STATE_NEED_UPDATE : STATE_DOWNLOADED;
            } else if (taskList.containsKey(key)) {
                Integer old = materialMap.get(key);
                state = old != null && old == STATE_PAUSED ? STATE_PAUSED : STATE_DOWNLOADING;
            }
            materialMap.put(key, state);
        }
    }
}

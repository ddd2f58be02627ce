package com.obsavel.libenjoyvideoeditor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The mounted storage roots: "sdCard" (the primary external storage) and, when there is one,
 * "externalSdCard" (a removable card).
 */
public class ExternalStorage {

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            map.put("sdCard", primary);
        }
        Context context = ContextUtilKt.appContext;
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)) {
                continue;
            }
            // the card root is above Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            map.put("externalSdCard", index > 0 ? new File(path.substring(0, index)) : dir);
            break;
        }
        return map;
    }
}

/*
 * Makes sure the user database file exists: if no regular file is found at the database directory
 * plus the fixed name, it builds the helper and runs its create step on the opened database. Any
 * exception is printed and its message shown as a toast.
 */
package com.beldarex;

import android.content.Context;

import com.beldarex.db.VideoShowDBOpenHelper;
import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdToast;

import java.io.File;

public class MaterialManager {
    public static void initDBHelperFile(Context context) {
        try {
            String dbname = "VideoShowUserDB.db";
            // The directory path and the name are joined with no separator, so the path must
            // already end in one.
            String videoShowDbFilename = VidFileManager.getVideoShowDbPath() + dbname;
            if (!new File(videoShowDbFilename).isFile()) {
                VideoShowDBOpenHelper videoshowDBOpenHelper = new VideoShowDBOpenHelper(context);
                videoshowDBOpenHelper.onCreate(videoshowDBOpenHelper.openDatabase());
            }
            VideoShowDBOpenHelper videoshowDBOpenHelper = new VideoShowDBOpenHelper(context);

        } catch (Exception e) {
            e.printStackTrace();
            EdToast.showToast(e.getMessage());
        }
    }

}

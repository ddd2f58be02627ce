package com.beldarex.db;

import android.content.Context;

/**
 * Base of the table classes: holds the shared database helper.
 */
public class BaseDB {
    protected VideoShowDBOpenHelper dbHelper;

    public BaseDB(Context context) {
        dbHelper = VideoShowDBOpenHelper.getInstance(context);
    }
}

/*
 * Stores and reads download records for materials in the SQLite table filedownlog, working through
 * the dbHelper that this class inherits from BaseDB. read, readGif and queryMaterialGifData scan
 * every row into SiteInfoBean objects, and each of them also clears and refills the app-wide task
 * material list held by EditorApp. save and update hand their writes to thread pools and return at
 * once. The query, delete and update methods find one row by its numeric material_id or by its
 * giphy id. The queryMaterial methods return finished rows (downstate 3) of one type as Material
 * objects, ordered by material_sort from highest to lowest. Most methods are synchronized on this
 * instance, and most release the database through dbHelper.closeConntection in a finally block.
 */
package com.beldarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.EditorApp;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 数据库工具类
 * ①只负责隐藏数据库的一些类的和字段的名字
 * ②负责对数据库表的辅助操作，比如查询、添加、修改、删除；
 * */
public class FileDownloadDB extends BaseDB {

    /**
     * The context is handed to BaseDB; every query below goes through the inherited dbHelper
     * rather than opening the database itself.
     */
    public FileDownloadDB(Context context) {
        super(context);
    }

    public static final String SAVE_NAME = "savename";
    public static final String SAVE_PATH = "savepath";
    public static final String ICON = "icon";
    public static final String MATERIAL_NAME = "material_name";
    /**
     * Key column for most lookups, updates and deletes, and also the null-column hack passed to
     * replace in save.
     */
    public static final String MATERIAL_ID = "material_id";
    public static final String MATERIAL_TYPE = "material_type";
    /**
     * Written only by save, as milliseconds from System.currentTimeMillis at the moment the row is
     * written.
     */
    public static final String DOWNLOAD_TIMESTAMP = "download_timestamp";
    /**
     * Every statement in this class targets this single table.
     */
    public static final String FILEDOWNLOG_TABLE = "filedownlog";

    /**
     * 查询所有SiteInfoBean
     *
     * @return
     */
    public synchronized Hashtable<String, SiteInfoBean> read() {
        // Keys are the giphy id for rows of material type 12 and the numeric material id for all
        // other rows. A later row with the same key replaces an earlier one.
        Hashtable<String, SiteInfoBean> tasks = new Hashtable<String, SiteInfoBean>();
        SQLiteDatabase db = null;
        SiteInfoBean item = null;
        Cursor cursor = null;
        // The shared list is emptied before the query runs. If the query then fails, the list
        // stays empty or only partly refilled, and the method returns null.
        EditorApp.Companion.getApp().getTaskMaterialList().clear();
        try {
            db = dbHelper.getReadableDatabase();
            // Values are read by position, so this array and the index numbers in the loop must
            // change together. Index 6 (music_id) is selected but never read; musicID comes from
            // sound_id at index 25.
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath",  //0下载url
                            "savepath",       //1保存根目录
                            ICON,         //2缩略图片
                            SAVE_NAME,    //3文件名
                            MATERIAL_NAME,//4素材名
                            MATERIAL_ID,  //5素材id
                            "music_id", //6
                            MATERIAL_TYPE,//7素材类型
                            "material_vercode", //8
                            "material_price",   //9
                            "material_paper",   //10
                            "material_tag", //11
                            "material_detail",//12
                            "material_pub_time",//13
                            "material_is_new",//14
                            "material_pic", //15
                            "material_sort",//16
                            "filesize",//17
                            "downlength",//18
                            "downstate",//19
                            "downstateheader",//20
                            "is_first_url",//21
                            "log_id",//22
                            "material_giphy", //23
                            "edit_icon", //24
                            "sound_id", //25
                            "pip_time"//26
                    },//要查询的列名
                    null, //i要查询的条件
                    null, //绑定条件的参数
                    null, //分组子查询
                    null, //having子查询
                    null, //排序
                    null//分页
            );
            // The loop is driven by the row count after moveToFirst. With an empty table the count
            // is 0, the body never runs, and an empty Hashtable is returned.
            int cursorSize = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cursorSize; i++) {
                item = new SiteInfoBean();
                item.zipUrl = cursor.getString(0);
                item.sFilePath = cursor.getString(1);
                item.materialIcon = cursor.getString(2);
                item.sFileName = cursor.getString(3);
                item.materialName = cursor.getString(4);
                // material_id is read as an int and turned into its decimal text, so a stored 57
                // becomes "57". Because of this the key is never null, which matters since
                // Hashtable rejects null keys.
                item.materialID = "" + cursor.getInt(5);
                item.materialType = cursor.getInt(7);
                item.materialVerCode = cursor.getInt(8);
                item.materialPrice = cursor.getDouble(9);
                item.materialPaper = cursor.getString(10);
                item.materialTag = cursor.getString(11);
                item.materialDetail = cursor.getString(12);
                item.materialPubTime = cursor.getString(13);
                item.materialIsNew = cursor.getInt(14);
                item.materialPic = cursor.getString(15);
                item.materialSort = cursor.getInt(16);
                item.fileSize = cursor.getInt(17);
                item.downloadLength = cursor.getInt(18);
                item.state = cursor.getInt(19);
                item.downloadstateHeader = cursor.getInt(20);
                item.isFirstUrl = cursor.getInt(21);
                item.logId = cursor.getString(22);
                // The last four columns are read in their own try block. If one of them throws,
                // that row keeps going with an empty giphy id instead of aborting the whole scan.
                try {
                    item.materialGiphyId = cursor.getString(23);
                    item.edit_icon = cursor.getString(24);
                    item.musicID = cursor.getString(25);
                    // pip_time is copied only when the column is non-empty. Otherwise the bean
                    // keeps whatever value SiteInfoBean starts with.
                    if (cursor != null && !TextUtils.isEmpty(cursor.getString(26))) {
                        item.pip_time = cursor.getString(26);
                    }
                } catch (Exception e) {
                    item.materialGiphyId = "";
                    e.printStackTrace();
                }
                // A NULL material_giphy is turned into "" so it can serve as a Hashtable key for
                // type 12, and so callers comparing ids never see null.
                if (item.materialGiphyId == null) {
                    item.materialGiphyId = "";
                }
                // Rows stored with downstate 0 or -1 are returned with state 1. For example, a row
                // saved with -1 comes back as 1. The database row itself is not changed.
                if (item.state == 0 || item.state == -1) {
                    item.state = 1;
                }

                // Example: a type 12 row with giphy id "abc" is stored under "abc", while a type 3
                // row with material_id 57 is stored under "57".
                tasks.put(item.materialType != 12 ? item.materialID : item.materialGiphyId, item);
                // The id is added only when it is not already in the list, so duplicate rows leave
                // a single entry. The choice between the two ids uses materialCategory, which this
                // loop never sets from the row.
                if(!EditorApp.Companion.getApp().getTaskMaterialList().contains(item.materialCategory == 0?item.materialID:item.materialGiphyId))
                    EditorApp.Companion.getApp().getTaskMaterialList().add(item.materialCategory == 0?item.materialID:item.materialGiphyId);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null instead of a partial table. updatePause checks for this
            // null before it installs the result.
            return null;
        } finally {
            // Runs on the normal path, on the null return and on the exception path, releasing
            // both the database and the cursor.
            dbHelper.closeConntection(db, cursor);
        }
        return tasks;
    }


    /**
     * 查询所有SiteInfoBean中gif类型的信息
     *
     * @return
     */
    public synchronized Hashtable<String, SiteInfoBean> readGif() {
        // Unlike read, the result holds only rows whose giphy id is non-empty and whose downstate
        // is exactly 3, and every key is the giphy id.
        Hashtable<String, SiteInfoBean> tasks = new Hashtable<String, SiteInfoBean>();
        SQLiteDatabase db = null;
        SiteInfoBean item = null;
        Cursor cursor = null;
        // The shared task material list is cleared and rebuilt below from every row read.
        EditorApp.Companion.getApp().getTaskMaterialList().clear();
        try {
            db = dbHelper.getReadableDatabase();
            // This projection has no material_tag and no edit_icon, so from index 11 onward each
            // index is one lower than in read. For example, downstate is 18 here but 19 in read.
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath",  //0下载url
                            "savepath",       //1保存根目录
                            ICON,         //2缩略图片
                            SAVE_NAME,    //3文件名
                            MATERIAL_NAME,//4素材名
                            MATERIAL_ID,  //5素材id
                            "music_id", //6
                            MATERIAL_TYPE,//7素材类型
                            "material_vercode", //8
                            "material_price",   //9
                            "material_paper",   //10
                            "material_detail",//11
                            "material_pub_time",//12
                            "material_is_new",//13
                            "material_pic", //14
                            "material_sort",//15
                            "filesize",//16
                            "downlength",//17
                            "downstate",//18
                            "downstateheader",//19
                            "is_first_url",//20
                            "log_id",//21
                            "material_giphy", //22
                            "sound_id", //23
                            "pip_time" //24
                    },//要查询的列名
                    null, //i要查询的条件
                    null, //绑定条件的参数
                    null, //分组子查询
                    null, //having子查询
                    null, //排序
                    null//分页
            );
            int cursorSize = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cursorSize; i++) {

                String materialGiphyId = "";
                // If reading the giphy column throws, the id stays "" and the row fails the filter
                // below. The numeric id is still added to the task list first.
                try {
                    materialGiphyId = cursor.getString(22);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (materialGiphyId == null) {
                    materialGiphyId = "";
                }
                // Every row's numeric id goes into the shared task list, including rows that the
                // giphy filter below then skips.
                String taskMaterialId = "" + cursor.getInt(5);
                if (!EditorApp.Companion.getApp().getTaskMaterialList().contains(taskMaterialId))
                    EditorApp.Companion.getApp().getTaskMaterialList().add(taskMaterialId);
                // The filter compares the raw downstate column, before any state normalization is
                // applied.
                if (!TextUtils.isEmpty(materialGiphyId) && cursor.getInt(18) == 3) {
                    item = new SiteInfoBean();
                    item.zipUrl = cursor.getString(0);
                    item.sFilePath = cursor.getString(1);
                    item.materialIcon = cursor.getString(2);
                    item.sFileName = cursor.getString(3);
                    item.materialName = cursor.getString(4);
                    item.materialID = "" + cursor.getInt(5);
                    // musicID is taken from sound_id at index 23; the music_id column at index 6
                    // is not read.
                    item.musicID = cursor.getString(23);
                    item.materialType = cursor.getInt(7);
                    item.materialVerCode = cursor.getInt(8);
                    item.materialPrice = cursor.getDouble(9);
                    item.materialPaper = cursor.getString(10);
                    item.materialDetail = cursor.getString(11);
                    item.materialPubTime = cursor.getString(12);
                    item.materialIsNew = cursor.getInt(13);
                    item.materialPic = cursor.getString(14);
                    item.materialSort = cursor.getInt(15);
                    item.fileSize = cursor.getInt(16);
                    item.downloadLength = cursor.getInt(17);
                    item.state = cursor.getInt(18);
                    item.downloadstateHeader = cursor.getInt(19);
                    item.isFirstUrl = cursor.getInt(20);
                    item.logId = cursor.getString(21);
                    if (cursor != null && !TextUtils.isEmpty(cursor.getString(24))) {
                        item.pip_time = cursor.getString(24);
                    }
                    item.materialGiphyId = materialGiphyId;

                    if (item.state == 0 || item.state == -1) {
                        item.state = 1;
                    }

                    // Two finished rows with the same giphy id collapse to the one read last.
                    tasks.put(item.materialGiphyId, item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, the same as read. Callers must handle null as well as
            // an empty table.
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return tasks;
    }

    /**
     * Returns at once. The write happens later on the TYPE_SINGLE pool, outside this object's
     * monitor, so a read made right after this call may not see the new row yet.
     */
    public void save(final SiteInfoBean bean) {
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    // When materialCategory is not 0, the id is set to the current maximum for the
                    // bean's type plus one. The maximum is read inside the same transaction
                    // through db. For example, with a stored maximum of 40 the new id is 41, and
                    // type 12 with no rows gets 1200001. The caller's bean is changed in place.
                    if (bean.materialCategory != 0) {//当素材为giphy的时候,materialID为空
                        int nextId = getMaxId(db, bean.materialType) + 1;
                        bean.materialID = nextId + "";
                    }
                    ContentValues values = new ContentValues();
                    values.put("downpath", bean.zipUrl);
                    values.put(SAVE_PATH, bean.sFilePath);
                    values.put(ICON, bean.materialIcon);
                    values.put(SAVE_NAME, bean.sFileName);
                    values.put(MATERIAL_NAME, bean.materialName);
                    // If materialID is not numeric, for example an empty string, parseInt throws.
                    // The exception is caught, the transaction is never marked successful, and
                    // nothing is written.
                    values.put(MATERIAL_ID, Integer.parseInt(bean.materialID));
                    values.put(MATERIAL_TYPE, bean.materialType);
                    values.put("material_vercode", bean.materialVerCode);
                    values.put("material_price", bean.materialPrice);
                    values.put("material_paper", bean.materialPaper);
                    values.put("material_tag", bean.materialTag);
                    values.put("material_detail", bean.materialDetail);
                    values.put("material_pub_time", bean.materialPubTime);
                    values.put("material_is_new", bean.materialIsNew);
                    values.put("material_pic", bean.materialPic);
                    values.put("material_sort", bean.materialSort);
                    values.put("music_time_stamp", bean.music_timeStamp);
                    values.put("item_list", bean.itemList);
                    values.put("filesize", bean.fileSize);
                    values.put("downlength", bean.downloadLength);
                    values.put("downstate", bean.state);
                    values.put("downstateheader", bean.downloadstateHeader);
                    values.put("is_first_url", bean.isFirstUrl);
                    values.put("log_id", bean.logId);
                    // A null giphy id is stored as "" in both the bean and the row, which keeps
                    // later material_giphy lookups and deletes working on a non-null value.
                    if (bean.materialGiphyId == null) {
                        bean.materialGiphyId = "";
                    }
                    values.put("material_giphy", bean.materialGiphyId);
                    values.put("is_music", bean.is_music);
                    values.put("is_pro", bean.is_pro);
                    values.put("type_id", bean.type_id);
                    values.put("edit_icon", bean.edit_icon);
                    values.put("sound_id", bean.musicID);
                    values.put("pip_time", bean.pip_time);
                    values.put(DOWNLOAD_TIMESTAMP, System.currentTimeMillis());
                    // replace runs an INSERT OR REPLACE, so a row that clashes with this one on a
                    // uniqueness constraint is removed first. This writes many more columns than
                    // update does, including item_list, is_music, is_pro and type_id.
                    db.replace(FILEDOWNLOG_TABLE, MATERIAL_ID, values);
                    // endTransaction commits only if this line was reached. After an exception,
                    // everything done in this transaction is rolled back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            // The transaction is ended before the database is handed back to
                            // closeConntection. An SQLiteException from endTransaction is only
                            // logged.
                            db.endTransaction();
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                    dbHelper.closeConntection(db, null);
                }
            }
        });
    }

    /**
     * 修改下载状态
     *
     * @param item downloadsitebean
     */
    public void update(final SiteInfoBean item) {
        // Runs later on the TYPE_LARGE pool, which is a different pool from the one save uses.
        // Nothing in this code makes an update wait for a save of the same bean that was submitted
        // earlier.
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_LARGE).submit(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    // The giphy id is normalized before it is used as a bind value, and this also
                    // changes the caller's bean.
                    if (item.materialGiphyId == null) {
                        item.materialGiphyId = "";
                    }
                    db.beginTransaction();
                    // Only progress and state columns are written. The WHERE value is the numeric
                    // id for category 0, compared against material_id, and the giphy id otherwise,
                    // compared against material_giphy.
                    db.execSQL("update " + FILEDOWNLOG_TABLE + " set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, material_sort=? ,downstateheader=? where " + (item.materialCategory == 0 ? MATERIAL_ID : "material_giphy") + "=?", new Object[]{item.downloadLength,
                            item.fileSize, item.state, item.isFirstUrl, item.logId, item.materialSort, item.downloadstateHeader, item.materialCategory == 0 ? item.materialID : item.materialGiphyId});
                    // Without this call, endTransaction below would roll the update back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dbHelper.closeConntection(db, null);
                }
            }
        });
    }

    /**
     * 修改下载状态
     *
     * @param materialID 素材id
     */
    public synchronized void updateStateAndSetSort(int state, int materialID) {
        // Runs synchronously on the caller's thread. sort is the number of rows with downstate 3,
        // across all types, plus one. For example, 4 finished rows give sort 5; if the target row
        // is already 3, it is counted too.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{MATERIAL_ID, "downstate"}, //要查询的列名
                    "downstate = ?", new String[]{"3"}, null, null, null, null);
            int sort = cursor.getCount() + 1;
            // Only a change to state 3 also sets is_first_url to 1. Any other state writes just
            // downstate and material_sort.
            if (state != 3) {
                db.execSQL("update " + FILEDOWNLOG_TABLE + " set downstate=?,material_sort=? where " + MATERIAL_ID + "=?", new Object[]{state, sort, materialID});
            } else {
                db.execSQL("update " + FILEDOWNLOG_TABLE + " set downstate=?,material_sort=?,is_first_url=? where " + MATERIAL_ID + "=?", new Object[]{state, sort, 1, materialID});
            }
            // Closed by hand, because closeConntection below is given only the database.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeConntection(db, null);
        }
    }

    /**
     * 修改下载状态
     *
     * @param materialID 素材id
     */
    public synchronized void updateState(int state, int materialID) {
        // Runs synchronously. Exceptions are caught without logging, so the caller cannot tell
        // whether the row changed or no row matched.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("update " + FILEDOWNLOG_TABLE + " set downstate=? where " + MATERIAL_ID + "=?", new Object[]{state, materialID});
        } catch (Exception e) {
        } finally {
            dbHelper.closeConntection(db, null);
        }
    }

    /**
     * 查询指定id的id（素材id）
     *
     * @return downloadsitebean
     */
    public synchronized SiteInfoBean query(int materialID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SiteInfoBean bean = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Values are read by position. Index 6 (music_id) is not read, and musicID comes from
            // sound_id at index 19. Price, tags, giphy id and sort are not loaded here.
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath", "savepath", ICON, SAVE_NAME, "material_name", "material_id", "music_id", "material_type", "material_vercode", "filesize", "downlength", "downstate", "downstateheader", "is_first_url", "log_id", "music_time_stamp", "is_music", "is_pro", "edit_icon", "sound_id", "pip_time"}, //要查询的列名
                    "material_id = ?", //i要查询的条件
                    new String[]{String.valueOf(materialID)}, //绑定条件的参数
                    null, null, //分组、having子查询
                    null, null);//排序、分页
            EdLog.e("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
            // When no row matches, null is returned. A failure also returns null, so callers
            // cannot tell the two cases apart.
            if (cursor.getCount() == 0) {
                return bean;
            }
            bean = new SiteInfoBean();
            // Only the first matching row is used if several share this id.
            cursor.moveToFirst();
            bean.zipUrl = cursor.getString(0);
            bean.sFilePath = cursor.getString(1);
            bean.materialIcon = cursor.getString(2);
            bean.sFileName = cursor.getString(3);
            bean.materialName = cursor.getString(4);
            bean.materialID = "" + cursor.getInt(5);
            bean.musicID = cursor.getString(19);
            bean.materialType = cursor.getInt(7);
            bean.materialVerCode = cursor.getInt(8);
            bean.fileSize = cursor.getInt(9);
            bean.downloadLength = cursor.getInt(10);
            bean.state = cursor.getInt(11);
            bean.downloadstateHeader = cursor.getInt(12);
            bean.isFirstUrl = cursor.getInt(13);
            bean.logId = cursor.getString(14);
            bean.music_timeStamp = cursor.getString(15);
            bean.is_music = cursor.getInt(16);
            bean.is_pro = cursor.getInt(17);
            bean.edit_icon = cursor.getString(18);
            // pip_time is overwritten only when it is non-empty.
            if (cursor != null && !TextUtils.isEmpty(cursor.getString(20))) {
                bean.pip_time = cursor.getString(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return bean;
    }

    /**
     * 查询指定id的id
     *
     * @return downloadsitebean
     */
    public synchronized SiteInfoBean query(String materialID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SiteInfoBean bean = null;
        try {
            db = dbHelper.getReadableDatabase();
            // 增加查询字段后，这里也需要修改
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath", "savepath", ICON, SAVE_NAME, MATERIAL_NAME, MATERIAL_ID, "music_id", MATERIAL_TYPE, "material_vercode", "filesize", "downlength", "downstate", "downstateheader", "is_first_url", "log_id", "music_time_stamp", "is_music", "is_pro", "edit_icon", "sound_id", "pip_time"}, //要查询的列名
                    MATERIAL_ID + " = ?", //i要查询的条件
                    new String[]{materialID}, //绑定条件的参数
                    null, null, //分组、having子查询
                    null, null);//排序、分页
            EdLog.e("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
            if (cursor.getCount() == 0) {
                // A missing row gives null, just as the int overload does.
                return bean;
            }
            bean = new SiteInfoBean();
            cursor.moveToFirst();
            bean.zipUrl = cursor.getString(0);
            bean.sFilePath = cursor.getString(1);
            bean.materialIcon = cursor.getString(2);
            bean.sFileName = cursor.getString(3);
            bean.materialName = cursor.getString(4);
            bean.materialID = "" + cursor.getInt(5);
            bean.materialType = cursor.getInt(7);
            bean.materialVerCode = cursor.getInt(8);
            bean.fileSize = cursor.getInt(9);
            bean.downloadLength = cursor.getInt(10);
            bean.state = cursor.getInt(11);
            bean.downloadstateHeader = cursor.getInt(12);
            bean.isFirstUrl = cursor.getInt(13);
            bean.logId = cursor.getString(14);
            bean.music_timeStamp = cursor.getString(15);
            bean.is_music = cursor.getInt(16);
            bean.is_pro = cursor.getInt(17);
            bean.edit_icon = cursor.getString(18);
            // The same source column as in query(int), set here after edit_icon; the order makes
            // no difference.
            bean.musicID = cursor.getString(19);
            if (cursor != null && !TextUtils.isEmpty(cursor.getString(20))) {
                bean.pip_time = cursor.getString(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return bean;
    }

    /**
     * 查询指定id的id(giphy)
     *
     * @param materialGiphyID giphy素材id
     * @return downloadsitebean
     */
    public synchronized SiteInfoBean queryGiphy(String materialGiphyID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SiteInfoBean bean = null;
        try {
            db = dbHelper.getReadableDatabase();
            // 增加查询字段后，这里也需要修改
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath", "savepath", ICON, SAVE_NAME, MATERIAL_NAME, MATERIAL_ID, "music_id", MATERIAL_TYPE, "material_vercode", "filesize", "downlength", "downstate", "downstateheader", "is_first_url", "log_id", "material_giphy", "music_time_stamp", "is_music", "is_pro", "sound_id", "pip_time"}, //要查询的列名
                    "material_giphy = ?", //i要查询的条件
                    new String[]{materialGiphyID}, //绑定条件的参数
                    null, null, //分组、having子查询
                    null, null);//排序、分页
            EdLog.e("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
            if (cursor.getCount() == 0) {
                // The cursor is closed here before the early return; the finally block still runs
                // afterwards.
                cursor.close();
                return bean;
            }
            bean = new SiteInfoBean();
            cursor.moveToFirst();
            bean.zipUrl = cursor.getString(0);
            bean.sFilePath = cursor.getString(1);
            bean.materialIcon = cursor.getString(2);
            bean.sFileName = cursor.getString(3);
            bean.materialName = cursor.getString(4);
            bean.materialID = "" + cursor.getInt(5);
            bean.musicID = cursor.getString(19);
            bean.materialType = cursor.getInt(7);
            bean.materialVerCode = cursor.getInt(8);
            bean.fileSize = cursor.getInt(9);
            bean.downloadLength = cursor.getInt(10);
            bean.state = cursor.getInt(11);
            bean.downloadstateHeader = cursor.getInt(12);
            bean.isFirstUrl = cursor.getInt(13);
            bean.logId = cursor.getString(14);
            // If the giphy column cannot be read, the id falls back to "", and a NULL value is
            // mapped to "" just below.
            try {
                bean.materialGiphyId = cursor.getString(15);
            } catch (Exception e) {
                bean.materialGiphyId = "";
                e.printStackTrace();
            }
            if (bean.materialGiphyId == null) {
                bean.materialGiphyId = "";
            }
            bean.music_timeStamp = cursor.getString(16);
            bean.is_music = cursor.getInt(17);
            bean.is_pro = cursor.getInt(18);
            // pip_time at index 20 is copied only when it is non-empty.
            if (cursor != null && !TextUtils.isEmpty(cursor.getString(20))) {
                bean.pip_time = cursor.getString(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return bean;
    }

    /**
     * 删除指定的id
     *
     * @param materialID 素材id
     */
    public synchronized void delete(String materialID) {
        // Exceptions are dropped without logging. Deleting an id that does not exist simply
        // changes nothing.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + FILEDOWNLOG_TABLE + " where "
                    + MATERIAL_ID + "=?", new Object[]{materialID});
        } catch (Exception e) {
        } finally {
            dbHelper.closeConntection(db, null);
        }
    }

    /**
     * 删除指定的id
     *
     * @param materialID 素材id
     */
    public synchronized void delete(int materialID) {
        // Same as the String overload, but the id is bound as an int.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + FILEDOWNLOG_TABLE + " where "
                    + MATERIAL_ID + "=?", new Object[]{materialID});
        } catch (Exception e) {
        } finally {
            dbHelper.closeConntection(db, null);
        }
    }

    /**
     * 删除指定的id(giphy)
     *
     * @param materialGiphyID giphy素材id
     */
    public synchronized void deleteGiphy(String materialGiphyID) {
        // Deletes every row whose giphy id equals the argument; more than one row may match.
        // Failures are logged but not reported back to the caller.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + FILEDOWNLOG_TABLE + " where "
                    + "material_giphy" + "=?", new Object[]{materialGiphyID});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeConntection(db, null);
        }
    }

    /**
     * 停止下载并更新
     */
    public synchronized void updatePause() {
        // When the app's task list is null or empty, it is loaded from the table through read,
        // which also rebuilds the task material list. If read returns null, the existing list is
        // kept.
        if (EditorApp.Companion.getApp().getTaskList() == null || EditorApp.Companion.getApp().getTaskList().size() == 0) {
            Hashtable<String, SiteInfoBean> tasks = read();
            if (tasks != null) {
                EditorApp.Companion.getApp().setTaskList(tasks);
            }
        }
        for (SiteInfoBean item : EditorApp.Companion.getApp().getTaskList().values()) {
            // Tasks in state 1 or 2 are skipped. Any other state except 3 is set to 1, and every
            // task that passes is written back. For example, state 4 becomes 1 and is saved, state
            // 3 is saved unchanged, and state 2 is not touched.
            if (item.state != 2 && item.state != 1) {
                if (item.state != 3) {
                    item.state = 1;
                }
                //更新数据库
                update(item);
            }
        }
    }

    /**
     * Returns finished rows (downstate 3) of one type, with the highest material_sort first. For
     * an empty result the list is empty; on failure it is null.
     */
    public synchronized List<Material> queryMaterialSetting(int materialType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Material> list = new ArrayList<>();

        try {
            db = dbHelper.getReadableDatabase();
            // Values are read by position. Index 2 (music_id) is not read, and the music id comes
            // from sound_id at index 18.
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"material_sort", "material_id", "music_id", ICON, MATERIAL_NAME, MATERIAL_TYPE, "material_vercode", "material_price", "material_pub_time", "material_is_new", "material_paper", "material_tag", "material_detail", "material_pic", SAVE_PATH, "music_time_stamp", "is_music","is_pro", "sound_id", "pip_time" },
                    "material_type=? and downstate=? ",
                    new String[]{"" + materialType, "3"},
                    null, //分组统计
                    null, //having条件
                    "material_sort desc", //排序参数
                    null);//limit

            int cnt = cursor.getCount();
            cursor.moveToFirst();

            EdLog.e("test", "===========numRows=" + cnt);
            for (int i = 0; i < cnt; i++) {
                Material item = new Material();
                item.setMaterial_sort(cursor.getInt(0));
                item.setId(cursor.getInt(1));
                item.setMaterial_icon(cursor.getString(3));
                item.setMaterial_name(cursor.getString(4));
                item.setMaterial_type(cursor.getInt(5));
                item.setVer_code(cursor.getInt(6));
                item.setPrice(cursor.getFloat(7));
                item.setPub_time(cursor.getString(8));
                item.setIs_new(cursor.getInt(9));
                item.setMaterial_paper(cursor.getString(10));
                item.setTag_name_merge(cursor.getString(11));
                item.setMaterial_detail(cursor.getString(12));
                item.setMaterial_pic(cursor.getString(13));
                // Only types 4 and 7 get a file path. It is savepath, the separator, the id
                // followed by "material", the separator, then audio.mp3. For example, savepath /x
                // with id 15 gives /x/15material/audio.mp3. Every other type gets "".
                if (materialType == 4 || materialType == 7) {
                    item.setSave_path(cursor.getString(14) + File.separator + item.getId() + "material" + File.separator + "audio.mp3");
                } else {
                    item.setSave_path("");
                }
                item.setMusic_timeStamp(cursor.getString(15));
                item.setIs_music(cursor.getInt(16));

                item.setIs_pro(cursor.getInt(17));
                item.setMusic_id(cursor.getString(18));
                // pip_time is set only when it is non-empty, so the Material keeps its default
                // otherwise.
                if (cursor != null && !TextUtils.isEmpty(cursor.getString(19))) {
                    item.setPip_time(cursor.getString(19));
                }


                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // On any failure the helper call runs with the same db reference, before finally
            // releases it, and then the method returns null instead of a partial list.
            e.printStackTrace();
            //兼容老版本,新增字段logId
            dbHelper.execFiledownlogAddFieldLogId(db);
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return list;
    }

    /**
     * Same as queryMaterialSetting, with an added name filter. The search text is wrapped in
     * percent signs, so a null or empty search matches every non-NULL name. Any % or _ inside the
     * search text also act as wildcards.
     */
    public synchronized List<Material> queryMaterial(int materialType, String search) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Material> list = new ArrayList<>();

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"material_sort", "material_id", "music_id", ICON, MATERIAL_NAME, MATERIAL_TYPE, "material_vercode", "material_price", "material_pub_time", "material_is_new", "material_paper", "material_tag", "material_detail", "material_pic", SAVE_PATH, "music_time_stamp", "is_music", "is_pro", "sound_id", "pip_time"},
                    "material_type=? and downstate=? and material_name like ? ",
                    new String[]{"" + materialType, "3", "%" + (search != null ? search : "") + "%"},
                    null, //分组统计
                    null, //having条件
                    "material_sort desc", //排序参数
                    null);//limit

            int cnt = cursor.getCount();
            cursor.moveToFirst();

            EdLog.e("test", "===========numRows=" + cnt);
            for (int i = 0; i < cnt; i++) {
                Material item = new Material();
                item.setMaterial_sort(cursor.getInt(0));
                item.setId(cursor.getInt(1));
                item.setMaterial_icon(cursor.getString(3));
                item.setMaterial_name(cursor.getString(4));
                item.setMaterial_type(cursor.getInt(5));
                item.setVer_code(cursor.getInt(6));
                item.setPrice(cursor.getFloat(7));
                item.setPub_time(cursor.getString(8));
                item.setIs_new(cursor.getInt(9));
                item.setMaterial_paper(cursor.getString(10));
                item.setTag_name_merge(cursor.getString(11));
                item.setMaterial_detail(cursor.getString(12));
                item.setMaterial_pic(cursor.getString(13));
                // The same audio path rule as queryMaterialSetting applies, for types 4 and 7
                // only.
                if (materialType == 4 || materialType == 7) {
                    item.setSave_path(cursor.getString(14) + File.separator + item.getId() + "material" + File.separator + "audio.mp3");
                } else {
                    item.setSave_path("");
                }
                item.setMusic_timeStamp(cursor.getString(15));
                item.setIs_music(cursor.getInt(16));
                item.setIs_pro(cursor.getInt(17));
                item.setMusic_id(cursor.getString(18));
                if (cursor != null && !TextUtils.isEmpty(cursor.getString(19))) {
                    item.setPip_time(cursor.getString(19));
                }

                list.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Failure handling matches queryMaterialSetting: the helper runs, then the method
            // returns null.
            e.printStackTrace();
            //兼容老版本,新增字段logId
            dbHelper.execFiledownlogAddFieldLogId(db);
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return list;
    }

    /**
     * 刷新素材设置里面素材的保存顺序
     *
     * @param materialList
     */
    public synchronized boolean upMaterialSort(List<Material> materialList) {
        // Returns true once all updates are committed. A null list returns false without writing.
        // An empty list commits nothing and returns true.
        boolean isOk = false;
        SQLiteDatabase db = null;
        try {
            // All updates share one transaction, so either every sort value is written or, after
            // an exception, none is.
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            if (materialList != null) {
                for (Material material : materialList) {
                    // Rows are matched on material_id. A Material whose id is not in the table
                    // changes nothing and causes no error.
                    db.execSQL("update " + FILEDOWNLOG_TABLE + " set material_sort=? where " + MATERIAL_ID + "=?",
                            new Object[]{material.getMaterial_sort(), material.getId()});
                }
                db.setTransactionSuccessful();
            } else {
                // This early return still runs finally, which ends the transaction without
                // committing it.
                isOk = false;
                return isOk;
            }
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        } finally {
            if (db != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful ran. An
                    // SQLiteException here is logged, while isOk keeps its earlier value.
                    db.endTransaction();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            dbHelper.closeConntection(db, null);
        }

        return isOk;
    }

    /**
     * 查询
     *
     * @return downloadsitebean
     */
    public List<Material> queryMaterialView(int materialType) {
        // Not synchronized, unlike the other queries. Columns are looked up by name, so the order
        // of this projection does not matter. On failure the method returns an empty list, not
        // null.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Material> resultList = new ArrayList<>();

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{MATERIAL_ID, "music_id", MATERIAL_NAME, ICON, MATERIAL_TYPE, SAVE_PATH, "item_list", "is_music", "is_pro", "material_vercode", "material_paper", "type_id", "edit_icon", "sound_id", "pip_time"}, //要查询的列名
                    "material_type=? and downstate=?", //i要查询的条件
                    new String[]{"" + materialType, "3"},
                    null, //分组统计
                    null, //having子查询
                    "material_sort desc",//排序参数
                    null);//limit

            int cnt = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < cnt; i++) {
                Material item = new Material();
                item.setId(cursor.getInt(cursor.getColumnIndex(MATERIAL_ID)));
                // The music id comes from sound_id; the selected music_id column is not used.
                item.setMusic_id(cursor.getString(cursor.getColumnIndex("sound_id")));
                item.setMaterial_name(cursor.getString(cursor.getColumnIndex(MATERIAL_NAME)));
                item.setMaterial_icon(cursor.getString(cursor.getColumnIndex(ICON)));
                item.setMaterial_type(cursor.getInt(cursor.getColumnIndex(MATERIAL_TYPE)));
                // This path ends with a separator and has no file name. For example, savepath /x
                // with id 15 gives /x/15material/. Every type gets it, not only 4 and 7.
                item.setSave_path(cursor.getString(cursor.getColumnIndex(SAVE_PATH)) + File.separator + item.getId() + "material" + File.separator);
                String itemlist_str = cursor.getString(cursor.getColumnIndex("item_list"));
                item.setItemlist_str(itemlist_str);
                item.setIs_music(cursor.getInt(cursor.getColumnIndex("is_music")));
                item.setIs_pro(cursor.getInt(cursor.getColumnIndex("is_pro")));
                item.setVer_code(cursor.getInt(cursor.getColumnIndex("material_vercode")));
                item.setMaterial_paper(cursor.getString(cursor.getColumnIndex("material_paper")));
                item.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
                // edit_icon and pip_time are set only when they are non-empty, so a Material's own
                // defaults survive NULL or "" columns.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("edit_icon")))) {
                    item.setEdit_icon(cursor.getString(cursor.getColumnIndex("edit_icon")));
                }
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("pip_time")))) {
                    item.setPip_time(cursor.getString(cursor.getColumnIndex("pip_time")));
                }
                resultList.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any rows already added are removed, so callers never see a partial result.
            resultList.clear();
            return resultList;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return resultList;
    }


    /**
     * 查询所有material_giphy的状态的素材encode data列表
     *
     * @return
     */
    public synchronized List<SiteInfoBean> queryMaterialGifData() {
        // The filter matches readGif (non-empty giphy id, downstate 3), but the result is a list
        // in cursor order. Duplicate giphy ids are kept, and pip_time and edit_icon are not
        // loaded.
        List<SiteInfoBean> resultList = new ArrayList<>();
        SQLiteDatabase db = null;
        SiteInfoBean item = null;
        Cursor cursor = null;
        // Clears the shared task material list just like readGif and refills it from every row.
        EditorApp.Companion.getApp().getTaskMaterialList().clear();
        try {
            db = dbHelper.getReadableDatabase();
            // This column order is the same as readGif up to index 23, except that pip_time is
            // absent.
            cursor = db.query(FILEDOWNLOG_TABLE,
                    new String[]{"downpath",  //0下载url
                            "savepath",       //1保存根目录
                            ICON,         //2缩略图片
                            SAVE_NAME,    //3文件名
                            MATERIAL_NAME,//4素材名
                            MATERIAL_ID,  //5素材id
                            "music_id", //6
                            MATERIAL_TYPE,//7素材类型
                            "material_vercode", //8
                            "material_price",   //9
                            "material_paper",   //10
                            "material_detail",//11
                            "material_pub_time",//12
                            "material_is_new",//13
                            "material_pic", //14
                            "material_sort",//15
                            "filesize",//16
                            "downlength",//17
                            "downstate",//18
                            "downstateheader",//19
                            "is_first_url",//20
                            "log_id",//21
                            "material_giphy", //22
                            "sound_id" //23
                    },//要查询的列名
                    null, //i要查询的条件
                    null, //绑定条件的参数
                    null, //分组子查询
                    null, //having子查询
                    null, //排序
                    null//分页
            );
            int cursorSize = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cursorSize; i++) {

                String materialGiphyId = "";
                try {
                    materialGiphyId = cursor.getString(22);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (materialGiphyId == null) {
                    materialGiphyId = "";
                }
                // Every row's numeric id is added to the shared list, whether or not the row
                // passes the filter below.
                String taskMaterialId = "" + cursor.getInt(5);
                if (!EditorApp.Companion.getApp().getTaskMaterialList().contains(taskMaterialId))
                    EditorApp.Companion.getApp().getTaskMaterialList().add(taskMaterialId);
                if (!TextUtils.isEmpty(materialGiphyId) && cursor.getInt(18) == 3 ) {

                    item = new SiteInfoBean();
                    item.zipUrl = cursor.getString(0);
                    item.sFilePath = cursor.getString(1);
                    item.materialIcon = cursor.getString(2);
                    item.sFileName = cursor.getString(3);
                    item.materialName = cursor.getString(4);
                    item.materialID = "" + cursor.getInt(5);
                    item.musicID = cursor.getString(23);
                    item.materialType = cursor.getInt(7);
                    item.materialVerCode = cursor.getInt(8);
                    item.materialPrice = cursor.getDouble(9);
                    item.materialPaper = cursor.getString(10);
                    item.materialDetail = cursor.getString(11);
                    item.materialPubTime = cursor.getString(12);
                    item.materialIsNew = cursor.getInt(13);
                    item.materialPic = cursor.getString(14);
                    item.materialSort = cursor.getInt(15);
                    item.fileSize = cursor.getInt(16);
                    item.downloadLength = cursor.getInt(17);
                    item.state = cursor.getInt(18);
                    item.downloadstateHeader = cursor.getInt(19);
                    item.isFirstUrl = cursor.getInt(20);
                    item.logId = cursor.getString(21);
                    item.materialGiphyId = materialGiphyId;

                    if (item.state == 0 || item.state == -1) {
                        item.state = 1;
                    }

                    resultList.add(item);

                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, while an empty table gives an empty list.
            return null;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return resultList;
    }

    /**
     * Returns one more than the largest material_sort among finished rows of the given type. For
     * example, a maximum of 7 gives 8. If the query throws, the method returns 0, not 1.
     */
    public synchronized int getMaxMaterialSort(int materialType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int size = 0;
        int sort;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select max(material_sort) from " + FILEDOWNLOG_TABLE + " where " + MATERIAL_TYPE
                            + "=? and downstate=?",
                    new String[]{"" + materialType, "3"});
            cursor.moveToFirst();
            sort = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            // This return in the catch block is what lets sort be used after the try block without
            // a prior assignment.
            return size;
        } finally {
            dbHelper.closeConntection(db, cursor);
        }
        return sort + 1;
    }

    /**
     * 获取指定类型素材的最大id
     *
     * @return id
     */
    public int getMaxId(SQLiteDatabase db, int materialType) {
        // save calls this with its transaction's database, so the maximum includes rows written
        // earlier in that same transaction. Only the cursor is closed here, and the database is
        // left open for the caller.
        Cursor cursor = null;
        int size = 0;
        int maxId;
        try {
            if (db == null) {
                db = dbHelper.getReadableDatabase();
            }
            // Rows whose id is Integer.MAX_VALUE or higher are excluded from the maximum. For
            // example, stored ids 40 and 2147483647 give 40.
            cursor = db.rawQuery("select max(material_id) from " + FILEDOWNLOG_TABLE + " where "
                            + MATERIAL_TYPE + "=? and material_id <" + Integer.MAX_VALUE,
                    new String[]{"" + materialType});
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported as 0, the same value as an empty result, so the caller ends
            // up with id 1.
            maxId = size;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 类型12没有记录时从1200000开始
        if (materialType == 12 && maxId == 0) {
            // Because a failed query also leaves 0, a failure for type 12 also yields 1200000, and
            // save then stores 1200001.
            maxId = 1200000;
        }
        return maxId;
    }
}

/*
 * Base for the table helpers. It does not extend SQLiteOpenHelper; instead, getReadableDatabase
 * and getWritableDatabase both return the connection held by the nested VsDBWatchdog. The watchdog
 * opens the database file under the VidFileManager path and counts references, so each helper's
 * closeConntection releases only its own use of the connection. The class also holds schema code:
 * CREATE TABLE IF NOT EXISTS builders, and ALTER TABLE methods that add one or two columns and log
 * the exception when a column already exists. onCreate and onUpgrade record the schema version in
 * a separate file through FileUtil.
 */
package com.beldarex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.Prefs;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

public class VideoShowDBOpenHelper {

	// 数据库版本号
	public static final int VideoShow_DATABASE_VERSION = 1;

	// 数据库文件名
	public static final String VideoShow_DATABASE_NAME = "VideoShowUserDB.db";

	// 记录VideoShow数据库版本的文件名
	public static final String VideoShow_VERSION_FILE_PATH = VidFileManager
			.getVideoShowDbPath() + "VideoShowUserDB.dat";

	private static VideoShowDBOpenHelper mInstance;

	private static final String TAG = VideoShowDBOpenHelper.class
			.getSimpleName();

	/**
	 * Every instance points at the same watchdog, so all helpers share one connection.
	 */
	private final VsDBWatchdog dbWatchdog = VsDBWatchdog.getInstance();

	/**
	 * The context is ignored; the database location comes from VidFileManager.
	 */
	public VideoShowDBOpenHelper(Context context) {
	}

	public SQLiteDatabase openDatabase() {
		return dbWatchdog.openDB();
	}

	public void closeDatabase() {
		dbWatchdog.closeDB();
	}

	/**
	 * On SQLiteDatabase, close releases one reference, such as one taken by openDB. The file stays
	 * open while the watchdog still holds its own reference. Any error is only logged.
	 */
	public synchronized void closeConntection(SQLiteDatabase db, Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The readable and writable variants return the same connection; there is no separate
	 * read-only mode.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return openDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return openDatabase();
	}

	/**
	 * Lazily creates a single base instance. Subclasses built with new do not pass through here.
	 */
	public static synchronized VideoShowDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VideoShowDBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Searches the CREATE statement stored in sqlite_master with LIKE, so this is a substring
	 * test: any occurrence of the column text in that statement counts. Returns false when no row
	 * matches or the query throws.
	 */
	public boolean checkColumnExists(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{table, "%" + column + "%"});
            if(cursor == null || !cursor.moveToFirst()) {
                return result;
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            EdLog.e("VideoShowDBOpenHelper","checkColumnExists..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Creates filedownlog and runs the SQL texts Prefs holds for the two music tables. It then
	 * releases the passed connection and writes VideoShow_DATABASE_VERSION to the version file. If
	 * any execSQL throws, the exception propagates and the version is not written.
	 */
	public void onCreate(SQLiteDatabase db) {
	    if (db == null) {
	        return;
        }
		execFileDownlogTable(db);//下载表
		db.execSQL(Prefs.getPrefValue(MusicHistoryHelper.TABLE_MUSIC_HISTORY));
		db.execSQL(Prefs.getPrefValue(MusicCategoryHelper.TABLE_NAME));

		closeConntection(db, null);
		FileUtil.setFileDbOldVersion(VideoShow_VERSION_FILE_PATH, VideoShow_DATABASE_VERSION);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db == null) {
			return;
		}
		if (oldVersion >= newVersion) {
			return;
		}
		// No schema change happens here. An upgrade only releases the connection and records
		// newVersion, and nothing happens at all when oldVersion >= newVersion.
		closeConntection(db, null);
		FileUtil.setFileDbOldVersion(VideoShow_VERSION_FILE_PATH, newVersion);
	}

	public void execFiledownlogAddTypeId(SQLiteDatabase db) {
		// SQLite rejects adding a column that already exists. execFileDownlogTable already lists
		// type_id, so on a table it created this call only logs the error. The same holds for the
		// other single-column filedownlog helpers below.
		try {
			db.execSQL("alter table filedownlog add type_id integer default '0'");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addFileDownloadTimestampColumn(SQLiteDatabase database) {
		try {
			database.execSQL("alter table filedownlog add download_timestamp LONG");
		} catch (Exception e) {
			EdLog.e(TAG, e.toString());
		}
	}

	public void execFiledownlogAddFieldLogId(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add log_id varchar(50) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execFiledownlogAddmaterialTag(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add material_tag varchar(256) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execFiledownlogAddMusicId(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add music_id integer default '0'");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addFileDownlogTableGiphy(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add material_giphy VARCHAR(256) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addFileDownlogTableEditIcon(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add edit_icon VARCHAR(256) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execDrafboxPrjAddName(SQLiteDatabase db) {
		try {
			db.execSQL("alter table drafbox_prj add draf_name VARCHAR(256) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execDrafboxPrjAddDurationAndIsShowName(SQLiteDatabase db) {
		try {
			// Both ALTERs share one try. If the first one fails, for example because show_duration
			// already exists, is_show_name is not attempted.
			db.execSQL("alter table drafbox_prj add show_duration INTEGER default '0'");
			db.execSQL("alter table drafbox_prj add is_show_name INTEGER default '0'");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execDrafboxPrjAddOrdinal(SQLiteDatabase db) {
		try {
			// Same single-try pattern: ordinal_name is added only if adding ordinal succeeded.
			db.execSQL("alter table drafbox_prj add ordinal INTEGER default '0'");
			db.execSQL("alter table drafbox_prj add ordinal_name VARCHAR(256) default ''");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 素材下载信息表
	 */
	public void execFileDownlogTable(final SQLiteDatabase database) {
		if (database == null) {
			return;
		}
		// Lists every column the filedownlog ALTER helpers add, so a freshly created table needs
		// none of them.
		database.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (material_id INTEGER PRIMARY KEY not null, music_id INTEGER,downpath VARCHAR(256), savepath VARCHAR(256), log_id VARCHAR(50), icon VARCHAR(256),savename VARCHAR(256), material_name VARCHAR(256), material_type INTEGER,material_vercode INTEGER,material_price DOUBLE,material_paper VARCHAR(256),material_tag VARCHAR(256),material_detail VARCHAR(2000),material_pub_time VARCHAR(100),material_is_new INTEGER,material_pic VARCHAR(256),material_sort INTEGER,item_list VARCHAR(3000),is_first_url INTEGER,filesize INTEGER, downlength INTEGER, material_giphy VARCHAR(256) default '', music_time_stamp VARCHAR(2000) default '', is_music INTEGER,is_pro INTEGER,downstate INTEGER,downstateheader INTEGER,download_timestamp LONG,type_id INTEGER,edit_icon VARCHAR(256),sound_id VARCHAR(50),pip_time VARCHAR(100))");
	}

	public void execDrafboxPrjTable(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER primary key autoincrement, file_path VARCHAR(256), draf_name VARCHAR(256), editor_time BIGINT(30),show_pic_path VARCHAR(256), show_time BIGINT(30), show_duration INTEGER, is_show_name INTEGER, ordinal INTEGER,ordinal_name VARCHAR(256))");
		// IF NOT EXISTS on both the table and the index lets repeat calls pass without error.
		db.execSQL("CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)");
	}

	// 短视频表
	public void execExportVideoPrjTable(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS myvideo_prj (video_id INTEGER primary key autoincrement, file_path VARCHAR(256), file_size VARCHAR(256), video_name VARCHAR(256), show_time BIGINT(30),video_duration VARCHAR(256), is_show_name INTEGER, video_new_name VARCHAR(50), video_ordinal INTEGER) ");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (show_time)");
	}

	//短视频表添加新文件名列和排序列
    public void ExecExportVideoPrjTableAddOrdinal(SQLiteDatabase db) {
	    try {
            // If video_new_name already exists, the exception also skips video_ordinal.
            db.execSQL("alter table myvideo_prj add video_new_name VARCHAR(20) default ''");
            db.execSQL("alter table myvideo_prj add video_ordinal INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void execUserLikeTable(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null, youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))");
	}

	public void exceRecordVideoTable(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS videodetails(recordvideo_id INTEGER primary key autoincrement, videoName VARCHAR(256),videoPath VARCHAR(256), videoTime VARCHAR(256), videoDate VARCHAR(256), videoIsMp3 VARCHAR(256), videoSize VARCHAR(256)) ");
	}

	public void addFileDownlogAddMusicTimeStamp(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add music_time_stamp VARCHAR(2000) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addMusicHistoryAddMusicTimeStamp(SQLiteDatabase db) {
		try {
			db.execSQL("alter table music_history add music_time_stamp VARCHAR(2000) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogAddIsMusic(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add is_music INTEGER default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogAddIsPro(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add is_pro INTEGER default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogAddInt(SQLiteDatabase db, String name) {
		try {
			// name is placed verbatim into the statement as the column identifier, and the new
			// column defaults to 0.
			db.execSQL("alter table filedownlog add " + name + " INTEGER default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogAddString(SQLiteDatabase db, String name) {
		try {
			// Like addFileDownlogAddInt, but the new column is text with an empty-string default.
			db.execSQL("alter table filedownlog add " + name + " VARCHAR(256) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogTableSoundId(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add sound_id VARCHAR(50) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addFileDownlogTablePipTime(SQLiteDatabase db) {
		try {
			db.execSQL("alter table filedownlog add pip_time VARCHAR(100) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 共享同一个数据库连接并管理其引用计数
	 */
	static class VsDBWatchdog {
		private static VsDBWatchdog watchdog;

		private SQLiteDatabase database;

		/**
		 * Tells whether the watchdog holds its own reference on database. That reference keeps the
		 * connection open while helpers repeatedly open and close it.
		 */
		private boolean owned = false;

		private VsDBWatchdog() {

		}

		public static VsDBWatchdog getInstance() {
			if (watchdog == null) {
				synchronized (VsDBWatchdog.class) {
					if (watchdog == null) {
						watchdog = new VsDBWatchdog();
					}
				}
			}
			return watchdog;
		}

		/**
		 * Returns the shared connection with one more reference per call, first re-taking the
		 * watchdog's own reference if it was given up. acquireReference throws
		 * IllegalStateException once the count has reached zero; in that case the stale object is
		 * closed and dropped, and a fresh one is opened. Example: the first call opens the file,
		 * which holds one reference, and acquires a second. A helper's close releases the second
		 * one, so the next call reuses the same object.
		 */
		public synchronized SQLiteDatabase openDB() {
			if (database != null) {
				try {
					if (!owned) {
						database.acquireReference();
						owned = true;
					}
					database.acquireReference();
					return database;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					try {
						database.close();
					} catch (Throwable th) {
						th.printStackTrace();
					} finally {
						database = null;
					}
					owned = false;
				}
			}
			try {
				String path = VidFileManager.getVideoShowDbPath() + VideoShow_DATABASE_NAME;
				// If opening throws, database stays null and null is returned, so callers see a
				// null connection.
				database = SQLiteDatabase.openOrCreateDatabase(path, null);
				owned = true;
				database.acquireReference();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return database;
		}

		/**
		 * Drops the watchdog's own reference and forgets the object, so the next openDB opens a
		 * fresh connection. References still held by helpers are released by their own close
		 * calls.
		 */
		public synchronized void closeDB() {
			try {
				if (database != null && owned) {
					// Database referenced by itself, close.
					database.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				owned = false;
				database = null;
			}

		}

	}

}

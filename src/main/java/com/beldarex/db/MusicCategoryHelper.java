/*
 * Keeps one row per material category in the music_category table, pairing a category id with a
 * version code. Each method takes the shared connection from the base class and releases it
 * through closeConntection in a finally block. insertData works as both a write and a version
 * check: it stores the new code and hands back the one it replaced.
 */
package com.beldarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.beldarex.gsonentity.MaterialCategory;
import com.beldarex.tool.Prefs;

public class MusicCategoryHelper extends VideoShowDBOpenHelper {

	public static final String TABLE_NAME = "music_category";

	public MusicCategoryHelper(Context context) {
		super(context);
	}

	/**
	 * Upserts by id and returns the ver_code stored before this call, or 0 when the row is new or
	 * any step fails. Example: the stored code is 3 and inf carries 5, so the row is updated to 5
	 * and the method returns 3.
	 */
	public int insertData(MaterialCategory inf) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from '%s' where _id='%s'";
		sql = String.format(sql, TABLE_NAME, inf.getId());
		Cursor cursor = null;
		try {
			try {
				cursor = db.rawQuery(sql, null);
			} catch (SQLiteException e) {
				db.execSQL(Prefs.getPrefValue(TABLE_NAME));
				cursor = db.rawQuery(sql, null);

			}
			ContentValues cv = initCV(inf);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				MaterialCategory tmp = initMusicCategory(cursor);
				db.update(TABLE_NAME, cv, " _id = ? ", new String[] { "" + inf.getId() });
				return tmp.getVer_code();
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeConntection(db, cursor);
		}
	}

	/***
	 * 返回存储的VerCode
	 */
	public int queryVercodeWithId(int id) {
		// A result of 0 means either that no row exists for the id or that the query failed;
		// callers can't tell these cases apart.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String sql = String.format("select * from %s where _id='%s'", TABLE_NAME, id);
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() <= 0)
				return 0;
			cursor.moveToFirst();
			MaterialCategory inf = initMusicCategory(cursor);
			return inf.getVer_code();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeConntection(db, cursor);
		}
	}

	public void clearData() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_NAME, null, null);
		} finally {
			closeConntection(db, null);
		}
	}

	private ContentValues initCV(MaterialCategory inf) {
		ContentValues cv = new ContentValues();
		cv.put("_id", inf.getId());
		cv.put("ver_code", inf.getVer_code());
		return cv;
	}

	/**
	 * Reads only _id and ver_code, so the cursor must contain both columns.
	 */
	private MaterialCategory initMusicCategory(Cursor cursor) {
		MaterialCategory inf = new MaterialCategory();

		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		inf.setId(id);

		int code = cursor.getInt(cursor.getColumnIndex("ver_code"));
		inf.setVer_code(code);
		return inf;
	}

}

/*
 * Records recently used audio in music_history, one row per song. Each row is keyed by the song id
 * or, when that id is 0, by the MD5 of the file path, which is stored in the same song_id column.
 * Writes go through initCV and reads go through initMusicInf. initMusicInf turns a non-numeric
 * song_id back into 0, so a path-keyed entry hashes its path again on the next insert. Each public
 * method takes the shared connection from the base class and releases it with closeConntection.
 */
package com.beldarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.beldarex.gsonentity.MusicInf;
import com.beldarex.tool.Prefs;
import com.beldarex.utils.MD5;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;

import java.util.ArrayList;
import java.util.Locale;

public class MusicHistoryHelper extends VideoShowDBOpenHelper {
	public static final String TABLE_MUSIC_HISTORY = "music_history";

	public MusicHistoryHelper(Context context) {
		super(context);
	}

	/** 添加当前使用的音频 （添加或者更新）*/
	public void insertData(MusicInf inf) {
		// The lookup key must match what initCV writes to song_id, so both places branch on songId
		// == 0 in the same way.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from '%s' where song_id='%s'";
		if (inf.songId == 0) {
			sql = String.format(sql, TABLE_MUSIC_HISTORY, MD5.toMD5(inf.path));
		} else {
			sql = String.format(sql, TABLE_MUSIC_HISTORY, inf.songId);
		}
		Cursor cursor = null;
		try {
			try {
				cursor = db.rawQuery(sql, null);
			} catch (SQLiteException e) {
				// Runs the SQL text Prefs holds under music_history and retries the lookup once. A
				// second failure is logged by the outer catch, and nothing is written.
				db.execSQL(Prefs.getPrefValue(TABLE_MUSIC_HISTORY));
				cursor = db.rawQuery(sql, null);
			}
			ContentValues cv = initCV(inf);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The update matches by song_id or by path. When songId is 0, song_id is compared
				// with "0", so the path is what finds the hashed row. Every row sharing that path
				// is rewritten.
				db.update(TABLE_MUSIC_HISTORY, cv, " song_id = ? OR path = ?", new String[] { "" + inf.songId, inf.path });
			} else {
				db.insert(TABLE_MUSIC_HISTORY, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConntection(db, cursor);
		}
	}

	/**
	 * 删除本地音频
	 */
	public void deleteWithPath(String path) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = String.format("select * from %s where path=?", TABLE_MUSIC_HISTORY);
		// The select only decides whether the delete runs. The delete itself removes every row
		// whose path equals the argument.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(path) });
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				db.delete(TABLE_MUSIC_HISTORY, " path = ? ", new String[] { path });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConntection(db, cursor);
		}
	}

	/** 删除当前使用的音频 */
	public void deleteData(MusicInf inf) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches only the numeric song id. Rows written by insertData with songId 0 hold the path
		// hash instead, so they are removed through deleteWithPath.
		String sql = String.format("select * from %s where song_id='%s'", TABLE_MUSIC_HISTORY, inf.songId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				db.delete(TABLE_MUSIC_HISTORY, " song_id = ? ", new String[] { "" + inf.songId });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConntection(db, cursor);
		}
	}

	/**
	 * 查询最近使用的历史音频
	 */
	public ArrayList<MusicInf> queryRecentHistory(int offset, int count, String editor_mode) {
		// Returns rows newest first by last_time, skips offset rows and takes up to count. For
		// example, offset 20 and count 10 yield the 21st to 30th most recent entries. Rows whose
		// file no longer exists are dropped, so fewer than count may come back. A null editor_mode
		// throws inside the try and yields an empty list.
		ArrayList<MusicInf> infs = new ArrayList<MusicInf>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String sql = "";
			// Easy mode keeps only rows whose music_time_stamp is neither null nor empty.
			if (editor_mode.equalsIgnoreCase("editor_mode_easy")) {
				// Locale.US keeps the %d values as ASCII digits in the LIMIT clause, whatever the
				// device locale is.
				sql = String
						.format(Locale.US,
								"select * from %s where (music_time_stamp is not null and music_time_stamp <> '') order by %s desc limit %d,%d",
								TABLE_MUSIC_HISTORY, "last_time", offset, count);
			} else {
				sql = String.format(Locale.US, "select * from %s order by %s desc limit %d,%d", TABLE_MUSIC_HISTORY, "last_time",
						offset, count);
			}
			cursor = db.rawQuery(sql, null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				MusicInf inf = initMusicInf(cursor);
				if (inf != null) {
					infs.add(inf);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConntection(db, cursor);
		}

		return infs;
	}

	public int getCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_MUSIC_HISTORY, null, null, null, null, null, null);
		try {
			// Falls through to -1 only if reading the count throws. isEmpty treats -1 the same as
			// 0.
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConntection(db, cursor);
		}
		return -1;
	}

	public boolean isEmpty() {
		return getCount() <= 0 ? true : false;
	}

	public void clearData() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_MUSIC_HISTORY, null, null);
		} finally {
			closeConntection(db, null);
		}
	}

	private ContentValues initCV(MusicInf inf) {
		ContentValues cv = new ContentValues();
		cv.put("name", inf.name);
		cv.put("artist", inf.artist);
		cv.put("time", inf.time);
		cv.put("duration", inf.duration);
		cv.put("album_artist", inf.albumArtist);
		cv.put("express", inf.express);
		cv.put("music_name", inf.musicName);
		cv.put("music_express", inf.musicExpress);
		// With no song id, the MD5 of the path fills song_id so the row still has a key that
		// insertData can look up.
		if (inf.songId == 0) {
			cv.put("song_id", MD5.toMD5(inf.path));
		} else {
			cv.put("song_id", inf.songId);
		}
		cv.put("album_id", inf.albumId);
		cv.put("path", inf.path);
		int type = inf.type ? 1 : 0;
		cv.put("type", type);
		// isplay is always stored as 0, whatever the in-memory flag says.
		cv.put("isplay", 0);
		cv.put("file_state", inf.fileState);
		cv.put("last_time", inf.last_time);
		cv.put("music_time_stamp", inf.musicTimeStamp);
		return cv;
	}

	/**
	 * Returns null when FileUtil.isFile reports that the stored path is not a file;
	 * queryRecentHistory skips those rows.
	 */
	private MusicInf initMusicInf(Cursor cursor) {
		MusicInf inf = new MusicInf();
		inf.path = cursor.getString(cursor.getColumnIndex("path"));

		boolean is_file = FileUtil.isFile(inf.path);
		if (!is_file) {
			return null;
		} else {
			inf.name = cursor.getString(cursor.getColumnIndex("name"));
			inf.artist = cursor.getString(cursor.getColumnIndex("artist"));
			inf.time = cursor.getString(cursor.getColumnIndex("time"));
			inf.duration = cursor.getInt(cursor.getColumnIndex("duration"));
			inf.albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
			inf.express = cursor.getString(cursor.getColumnIndex("express"));
			inf.musicName = cursor.getString(cursor.getColumnIndex("music_name"));
			inf.musicExpress = cursor.getString(cursor.getColumnIndex("music_express"));
			String songId = cursor.getString(cursor.getColumnIndex("song_id"));
			// song_id holds either a number or a path hash. Any value MathUtil.isInteger rejects
			// maps back to 0.
			if (MathUtil.isInteger(songId)) {
				inf.songId = Long.parseLong(songId);
			} else {
				inf.songId = 0;
			}
			inf.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			inf.type = type != 0 ? true : false;

			int isplay = cursor.getInt(cursor.getColumnIndex("isplay"));
			inf.isplay = isplay != 0 ? true : false;
			inf.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
			inf.last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
			inf.musicTimeStamp = cursor.getString(cursor.getColumnIndex("music_time_stamp"));
			return inf;
		}

	}
}

/*
 * Data access for the file_info table in download_file.db: a private SQLiteOpenHelper creates the
 * table on first open, and every method runs parameterised SQL against it keyed by url. Reads go
 * through query, which maps each row to a FileInfo.
 */
package com.bravanor.eyemaster.downvideo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件表（file_info）的读写
 */
public class FileInfoDao {
	private final SQLiteOpenHelper mHelper;

	public FileInfoDao(Context context) {
		mHelper = new SQLiteOpenHelper(context, "download_file.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE file_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, isEnding TEXT, path TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insert(FileInfo info) {
		// There is no uniqueness check on url, so inserting the same url twice stores two rows;
		// callers can call exists first.
		mHelper.getWritableDatabase().execSQL("INSERT INTO file_info (url, isEnding, path) VALUES (?, ?, ?)",
				new Object[] { info.getUrl(), info.getIsEnding(), info.getPath() });
	}

	public void update(String url, String isEnding, String path) {
		// Changes every row with that url. If none exists, nothing is written and no error is
		// raised.
		mHelper.getWritableDatabase().execSQL("UPDATE file_info SET isEnding = ?, path = ? WHERE url = ?",
				new Object[] { isEnding, path, url });
	}

	public void delete(String url) {
		mHelper.getWritableDatabase().execSQL("DELETE FROM file_info WHERE url = ?", new Object[] { url });
	}

	public void deleteAll() {
		mHelper.getWritableDatabase().execSQL("DELETE FROM file_info");
	}

	public List<FileInfo> getFileInfos(String url) {
		return query("SELECT url, isEnding, path FROM file_info WHERE url = ?", new String[] { url });
	}

	public List<FileInfo> getFileInfos() {
		return query("SELECT url, isEnding, path FROM file_info", null);
	}

	/** 是否有该地址的记录 */
	public boolean exists(String url) {
		return !getFileInfos(url).isEmpty();
	}

	private List<FileInfo> query(String sql, String[] args) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		Cursor c = mHelper.getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			// Columns are read by index, so every SELECT passed here must list url, isEnding and
			// path in that order.
			list.add(new FileInfo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}
}

/*
 * Keeps one row per session in the TJLaunchInfoColumns SQLite table and reads the rows back as
 * LaunchInfo objects. It reaches the database through the StatsDatabaseHelper singleton.
 * insertLaunchInfo uses replace, so a second insert for the same tj_session takes the place of the
 * earlier row through the UNIQUE constraint. queryAllLaunchInfo drops rows with bad times and
 * recomputes each duration from start and end. createTable and dropTable work on a database the
 * helper has already opened, while the other methods open and close the database themselves.
 */
package com.b.c.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.b.c.model.LaunchInfo;
import com.talrabex.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计应用数据库操作帮助类
 */
@SuppressWarnings("Duplicates")
public class LaunchInfoDao {
	/**
	 * 插入session-start-end-time_sended
	 */
	public static synchronized long insertLaunchInfo(Context context, ContentValues values) {
		SQLiteDatabase db = null;
		long rowId = -1;
		try {
			db = StatsDatabaseHelper.getInstance(context).getWritableDatabase();
			// replace deletes any row with the same tj_session and then inserts the new values. It
			// returns -1 on failure, which is also what the caller gets when an exception is
			// caught below.
			rowId = db.replace("TJLaunchInfoColumns", null, values);
			Logger.logError("TjLaunchInfoDbHelper", "insertLaunchInfo新增数据id：" + rowId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db is still null when opening the database threw, so only an opened handle is
			// closed.
			if (db != null) {
				db.close();
			}
		}
		return rowId;
	}

	/**
	 * 查询所有session-start-end-session
	 */
	public static synchronized List<LaunchInfo> queryAllLaunchInfo(Context context) {
		// Stays null when the table is empty or no cursor comes back. The list can also be empty
		// when every row is skipped, so callers must handle both null and empty.
		List<LaunchInfo> infos = null;
		SQLiteDatabase db = StatsDatabaseHelper.getInstance(context).getReadableDatabase();
		// 查询获得游标
		Cursor cursor = db.query("TJLaunchInfoColumns", null, null, null, null, null,
				null);

		if (cursor != null && cursor.getCount() > 0) {
			int session_index = cursor.getColumnIndex("tj_session");
			int start_index = cursor.getColumnIndex("tj_start");
			int end_index = cursor.getColumnIndex("tj_end");
			int total_time_index = cursor.getColumnIndex("tj_total_time");
			int start_sended_index = cursor.getColumnIndex("tj_start_sended");
			infos = new ArrayList<>();
			while (cursor.moveToNext()) {
				LaunchInfo info;
				String session = cursor.getString(session_index);
				long start = cursor.getLong(start_index);
				long end = cursor.getLong(end_index);
				long totalTime = cursor.getInt(total_time_index);
				int start_sended = cursor.getInt(start_sended_index);
				Logger.logDebug("devlog","session:"+session+"--start:"+start+"--end:"+end);
				// Rows with no session, a non-positive time, an end not after the start, or no
				// total are skipped. For example, start 5000 with end 5000 is dropped.
				if (TextUtils.isEmpty(session) || start <= 0 || end <= 0 || end <= start || totalTime <= 0) {
					continue;
				}
				int finalTotalTime;
				long checkTotalTimeFromStartEnd = end - start;
				// 如果两个时间误差小于10800000（三个小时），在允许的误差范围内，就取 checkTotalTimeFromStartEnd
				if (Math.abs(checkTotalTimeFromStartEnd - totalTime) < 10800000) {
					finalTotalTime = (int) checkTotalTimeFromStartEnd;
				} else {
					// Outside the tolerance the smaller value wins. For example, end - start of
					// 20000000 with a total of 1000 differ by 19999000, so the duration becomes
					// 1000. Inside it, end - start is kept, so 5000 against a total of 4000 gives
					// 5000.
					finalTotalTime = (int) Math.min(checkTotalTimeFromStartEnd, totalTime);
				}
				info = new LaunchInfo();
				info.sessionId = session;
				info.duration = finalTotalTime;
				info.startTime = start;
				info.endTime = end;
				info.startSended = start_sended;
				infos.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return infos;
	}

	/**
	 * Removes every row and returns how many were deleted.
	 */
	public static int deleteAllData(Context context) {
		SQLiteDatabase db = StatsDatabaseHelper.getInstance(context).getWritableDatabase();
		int row = db.delete("TJLaunchInfoColumns", null, null);
		db.close();
		Logger.logError("TjLaunchInfoDbHelper", "deleteAllData删除所有数据：" + row);
		return row;
	}

	/**
	 * Runs on upgrade: the table and all its rows are dropped, then rebuilt empty with the current
	 * schema.
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS TJLaunchInfoColumns";
		db.execSQL(sql);
		createTable(db);
	}

	/**
	 * IF NOT EXISTS lets this run against an existing table without error. The UNIQUE tj_session
	 * column is what makes insertLaunchInfo's replace overwrite a session's earlier row.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("IF NOT EXISTS ")
				.append("TJLaunchInfoColumns");
		sb.append("(").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("tj_start")
				.append(" text default 0, ");
		sb.append("tj_start_sended")
				.append(" text default 0, ");
		sb.append("tj_end")
				.append(" text default 0, ");
		sb.append("tj_session")
				.append(" text NOT NULL UNIQUE, ");
		sb.append("tj_total_time")
				.append(" text default 0)");
		db.execSQL(sb.toString());
	}
}

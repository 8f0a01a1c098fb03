/*
 * Opens the statistics database as a single shared instance and leaves table creation to
 * LaunchInfoDao. Any version change drops and recreates the launch table, so stored rows do not
 * survive an upgrade.
 */
package com.b.c.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("ALL")
public class StatsDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 5;

	private static final String DB_NAME = "tj2345.db";

	private static StatsDatabaseHelper instance;

	private StatsDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper. Later calls ignore the
	 * context they pass.
	 */
	public synchronized static StatsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StatsDatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LaunchInfoDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LaunchInfoDao.dropTable(db);
	}

}

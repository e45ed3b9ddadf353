/*
 * Opens the medication reminder database and creates its single table of reminder rows; callers
 * choose the file name and version.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 服药提醒数据库，表 medican；id 即 rowid，按 id 更新与按 rowid 查询是同一行
 */
public class AlarmDBHelper extends SQLiteOpenHelper {

	public AlarmDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps creation harmless when the table is already present; every column
		// except id is TEXT, so times and flags are stored as strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS medican (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " noticeTime TEXT, noticeRepeat TEXT, noticeTips TEXT, noticeRingName TEXT, isAlarm TEXT)");
	}

	/**
	 * A higher version number leaves the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

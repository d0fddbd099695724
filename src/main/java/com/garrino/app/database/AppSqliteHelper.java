/*
 * Provides a plain SQLiteOpenHelper for a database named after APP.APP_NAME, whose create and
 * upgrade hooks only log, plus a static check for whether a table exists in a database file.
 * isTableExists opens the file by path on its own, independent of any helper instance.
 */
package com.garrino.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrino.app.application.APP;
import com.garrino.app.util.LogUtil;

import java.io.File;

public class AppSqliteHelper extends SQLiteOpenHelper {

	private static String logTag = "MySQLiteHelper----";
	private static String databaseName = APP.APP_NAME + ".db";
	private static int databaseVersion = 1;

	/**
	 * Assigned by every constructor call, so it refers to the most recently built helper.
	 */
	private static AppSqliteHelper instance;

	public AppSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		instance = this;
		LogUtil.printLog(logTag + "MySQLiteHelper is instanced");
	}

	public AppSqliteHelper(Context context) {
		this(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		LogUtil.printLog(logTag + "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
		LogUtil.printLog(logTag + "onUpgrade");
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param dbFile
	 *            数据库文件
	 * @param tableName
	 *            表名
	 */
	public static boolean isTableExists(File dbFile, String tableName) {
		// Also stays false when the file cannot be opened or queried, because errors are only
		// logged. Callers cannot tell a missing table from an unreadable file.
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Counts sqlite_master rows of type table with the given name, bound as an argument.
			// SQLite matches the schema table name regardless of case.
			String strSql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(strSql, new String[] { tableName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.printLog(logTag + "读取数据库失败");
		} finally {
			// Both handles are closed on every path, including when openDatabase throws and leaves
			// them null.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
}

/*
 * Opens garrino_dict.db, a database supplied as an asset rather than built by code, which is why
 * onCreate and onUpgrade do nothing. The constructor puts the file in place, and getHelper keeps
 * one instance that close clears. AreaDataDao, CategoryDao and DictDao read through it.
 */
package com.garrino.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.garrino.app.application.APP;
import com.garrino.app.util.Logger;

import java.io.File;

public class DictDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "garrino_dict.db";
    /**
     * A higher version would only reach the empty onUpgrade, leaving the copied file's contents
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static DictDatabaseHelper instance;

    private static final String TAG = DictDatabaseHelper.class.getSimpleName();

    public DictDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The copy happens during construction, before any DAO query can open a connection, so
        // queries see the asset's tables.
        createDatabase(context, DATABASE_NAME);
    }

    public static DictDatabaseHelper getHelper() {
        if (instance == null) {
            instance = new DictDatabaseHelper(APP.getInstance());
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
    }

    @Override
    public void close() {
        super.close();
        instance = null;
    }

    /**
     * Copies the asset when the file is missing. It also overwrites an existing file when
     * dict_area is not found in it.
     */
    public static void createDatabase(Context context, String databaseName) {
        File dbFile = context.getDatabasePath(databaseName);
        // The databases folder is created before copying, since FileOutputStream does not create
        // missing parent directories.
        if (!dbFile.exists()) {
            Logger.logInfoTagged(TAG, databaseName + " is not exist");
            // 如果数据库路径不存在 复制
            dbFile.getParentFile().mkdirs();
            AssetDatabaseCopier.copyFromAssets(context, dbFile, databaseName);
        } else if(!AppSqliteHelper.isTableExists(dbFile, "dict_area")){
            Logger.logInfoTagged(TAG, "dict_area is not exist");
            AssetDatabaseCopier.copyFromAssets(context, dbFile, databaseName);
        }

    }

}

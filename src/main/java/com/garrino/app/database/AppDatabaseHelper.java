/*
 * Owns the ORMLite schema of garrino.db. onCreate builds the six tables that the app's DAO classes
 * read and write, and onUpgrade drops and rebuilds the same six, so an upgrade discards every
 * stored row. The DAO classes obtain the helper through getHelper, which builds it from the APP
 * instance context.
 */
package com.garrino.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garrino.app.application.APP;
import com.garrino.app.util.Logger;
import com.garrino.module.common.model.JournalCacheData;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.common.model.MessageDetail;
import com.garrino.module.xiaosi.model.SearchHistory;

import java.sql.SQLException;

/**
 * Helper for the local garrino.db. getHelper keeps one instance, and close clears it so the next
 * getHelper builds a new one.
 */
public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "garrino.db";
    /**
     * Raising this number makes onUpgrade run on devices holding an older file, which empties all
     * six tables.
     */
    private static final int DATABASE_VERSION = 2;
    private static AppDatabaseHelper instance;

    private static final String TAG = AppDatabaseHelper.class.getSimpleName();

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazy creation: only the first call, or the first call after close, builds a helper.
     */
    public static AppDatabaseHelper getHelper() {
        if (instance == null) {
            instance = new AppDatabaseHelper(APP.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Any SQLException is logged and rethrown unchecked, so opening the database fails instead
        // of continuing with a partial schema.
        try {
            Logger.logInfoTagged(TAG, "onCreate");
            TableUtils.createTable(connectionSource, JournalCategoryTag.JournalCategory.class);
            TableUtils.createTable(connectionSource, MessageDetail.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource, JournalCacheData.class);
            TableUtils.createTable(connectionSource, JournalDiscussCacheDao.DiscussCache.class);
            TableUtils.createTable(connectionSource, ArticleDraftDao.ArticleDraft.class);
        } catch (SQLException e) {
            Logger.logWarnTagged(TAG, "Can't create database");
            throw new RuntimeException(e);
        }

    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            Logger.logInfoTagged(TAG, "onUpgrade");

            // after upgrade drop the existing tables and re-create them
            TableUtils.dropTable(connectionSource, JournalCategoryTag.JournalCategory.class, true);
            // The true flag ignores drop errors, so a table missing from an older file does not
            // stop the upgrade.
            TableUtils.dropTable(connectionSource, MessageDetail.class, true);
            TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            TableUtils.dropTable(connectionSource, JournalCacheData.class, true);
            TableUtils.dropTable(connectionSource, JournalDiscussCacheDao.DiscussCache.class, true);
            TableUtils.dropTable(connectionSource, ArticleDraftDao.ArticleDraft.class, true);
            // Re-creation reuses onCreate, so any table added there must also be dropped above for
            // the rebuild to start from an empty schema.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Logger.logWarnTagged(TAG, "Can't drop databases");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
        instance = null;
    }
}

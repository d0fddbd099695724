/*
 * Caches JournalCacheData rows in garrino.db. Saving goes through createOrUpdate, so saving the
 * same record again replaces it. findById reads one back by its id column and returns null when
 * none matches. The Dao is created on first use and reused.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.garrino.module.common.model.JournalCacheData;

import java.sql.SQLException;

public class JournalCacheDao {
    private static final AppDatabaseHelper helper = AppDatabaseHelper.getHelper();
    private static Dao<JournalCacheData, Object> dao;

    public static Dao<JournalCacheData, Object> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(JournalCacheData.class);
        }
        return dao;
    }

    public static Dao.CreateOrUpdateStatus saveOrUpdate(JournalCacheData cacheData) throws SQLException {
        return getDao().createOrUpdate(cacheData);
    }

    public static JournalCacheData findById(long id) throws SQLException {
        return getDao().queryBuilder().where().eq("id", id).queryForFirst();
    }

}

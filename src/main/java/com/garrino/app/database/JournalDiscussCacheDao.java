/*
 * Lets callers mark a user, article and discussion combination and later test for it. insert adds
 * a row, and findByIds returns the first row matching all three ids, or null. Inserting the same
 * triple again adds another row, and findByIds still returns only the first.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Rows recording a user, article and discussion triple in garrino.db. The Dao is cached after first
 * use.
 */
public class JournalDiscussCacheDao {
    private static final AppDatabaseHelper helper = AppDatabaseHelper.getHelper();
    private static Dao<DiscussCache, Integer> dao;

    public static Dao<DiscussCache, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(DiscussCache.class);
        }
        return dao;
    }

    public static int insert(DiscussCache discussCache) throws SQLException {
        return getDao().create(discussCache);
    }

    public static DiscussCache findByIds(long userId, long articleId, long discussId) throws SQLException {
        return getDao().queryBuilder().where().eq("userId", userId).and().eq("articleId", articleId).and()
                .eq("discussId", discussId).queryForFirst();
    }

    /**
     * AppDatabaseHelper creates and drops this table together with the other garrino.db tables.
     */
    @DatabaseTable(tableName = "journal_discuss_cache_data")
    public static class DiscussCache implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The generated _id is the only key; the three id fields carry no unique constraint.
         */
        @DatabaseField(generatedId = true)
        public int _id;
        @DatabaseField
        public long userId;
        @DatabaseField
        public long articleId;
        @DatabaseField
        public long discussId;
    }
}

/*
 * Stores article drafts per user in the article_draft table, which AppDatabaseHelper creates and
 * drops. Rows are keyed by the generated _id, and saveOrUpdate inserts or updates by that id. The
 * reads and deletes here filter on userId, so each call is scoped to one user.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * Static access to article drafts stored in garrino.db. The Dao is created on first use and cached.
 */
public class ArticleDraftDao {
    private static final AppDatabaseHelper helper = AppDatabaseHelper.getHelper();
    private static Dao<ArticleDraft, Integer> dao;

    public static Dao<ArticleDraft, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(ArticleDraft.class);
        }
        return dao;
    }

    /**
     * ORMLite writes the generated _id back into the object on create, which is why it can be
     * returned from the argument.
     */
    public static long insert(ArticleDraft articleDraft) throws SQLException {
        getDao().create(articleDraft);
        return articleDraft._id;
    }

    public static Dao.CreateOrUpdateStatus saveOrUpdate(ArticleDraft articleDraft) throws SQLException {
        return getDao().createOrUpdate(articleDraft);
    }

    /**
     * Matching both columns means a mismatched user id deletes nothing.
     */
    public static void deleteByUserAndId(long id, long userId) throws SQLException {
        DeleteBuilder<ArticleDraft, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("_id", id).and().eq("userId", userId);
        builder.delete();
    }

    /**
     * Returns the drafts of one user.
     */
    public static List<ArticleDraft> getAll(long userId) throws SQLException {
        // SelectArg binds the id as a statement argument. No ordering is requested, so rows come
        // back in SQLite's order.
        return getDao().queryBuilder().where().eq("userId", new SelectArg(userId)).query();
    }

    @DatabaseTable(tableName = "article_draft")
    public static class ArticleDraft implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * With the default _id of 0, createOrUpdate finds no row and inserts; a draft whose _id
         * already exists is updated in place.
         */
        @DatabaseField(generatedId = true)
        public long _id;
        @DatabaseField
        public long userId;
        @DatabaseField
        public int articleType;
        @DatabaseField
        public String link;
        @DatabaseField
        public String title;
        @DatabaseField
        public int category;
        @DatabaseField
        public String categoryText;
        @DatabaseField
        public String summary;
        @DatabaseField
        public String imageUriMapJson;
    }

}

/*
 * Persists journal categories and serves them by level. saveAll writes a whole list in one ORMLite
 * batch. The level queries differ in filter and order: top level with the highest id first,
 * children in table order, and checked children limited to checkState 1. update writes back one
 * changed category.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.garrino.module.common.model.JournalCategoryTag;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Categories are stored as a tree in garrino.db. parentId 0 marks the top level, and the Dao is
 * cached after first use.
 */
public class JournalCategoryDao {
    private static final AppDatabaseHelper helper = AppDatabaseHelper.getHelper();
    private static Dao<JournalCategoryTag.JournalCategory, Integer> dao;

    public static Dao<JournalCategoryTag.JournalCategory, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(JournalCategoryTag.JournalCategory.class);
        }
        return dao;
    }

    public static void saveAll(final List<JournalCategoryTag.JournalCategory> categoryList) throws Exception {
        // All writes run inside one callBatchTasks call rather than as separate operations.
        // createOrUpdate lets the same list be saved again without adding duplicate ids.
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (JournalCategoryTag.JournalCategory category : categoryList) {
                    getDao().createOrUpdate(category);
                }
                return null;
            }
        });
    }

    public static List<JournalCategoryTag.JournalCategory> getAll() throws SQLException {
        return getDao().queryForAll();
    }

    public static List<JournalCategoryTag.JournalCategory> getTopLevel() throws SQLException {
        // Sorted by id descending, so newer higher ids come before lower ones.
        return getDao().queryBuilder().orderBy("id", false).where().eq("parentId", 0).query();
    }

    public static List<JournalCategoryTag.JournalCategory> getChildren(int parentId) throws SQLException {
        return getDao().queryBuilder().where().eq("parentId", parentId).query();
    }

    public static List<JournalCategoryTag.JournalCategory> getCheckedChildren(int parentId) throws SQLException {
        return getDao().queryBuilder().where().eq("parentId", parentId).and().eq("checkState", 1).query();
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the category's id.
     */
    public static int update(JournalCategoryTag.JournalCategory category) throws SQLException {
        return getDao().update(category);
    }
}

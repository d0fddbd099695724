/*
 * Looks up bank entries in the shared dictionary table of garrino_dict.db, where rows of every
 * kind are told apart by dict_type and common_bank selects the banks. findBankByCode narrows this
 * to one code and returns null when none matches.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.garrino.module.common.model.DictData;

import java.sql.SQLException;
import java.util.List;

public class DictDao {
    private static final DictDatabaseHelper helper = DictDatabaseHelper.getHelper();
    private static Dao<DictData, Object> dao;

    public static Dao<DictData, Object> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(DictData.class);
        }
        return dao;
    }

    public static List<DictData> getCommonBanks() throws SQLException {
        return getDao().queryBuilder().where().eq("dict_type", "common_bank").query();
    }

    public static DictData findBankByCode(int code) throws SQLException {
        return getDao().queryBuilder().where().eq("dict_type", "common_bank").and().eq("code", code).queryForFirst();
    }

}

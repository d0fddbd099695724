/*
 * Reads the area dictionary in garrino_dict.db as a province, city and area hierarchy.
 * getProvinces and getCities collapse rows by grouping on the province or city code, giving one
 * row per code. getAreas lists one city's areas sorted by name, and findByCode returns the first
 * row with that code, or null.
 */
package com.garrino.app.database;

import com.j256.ormlite.dao.Dao;
import com.garrino.module.common.model.AreaData;

import java.sql.SQLException;
import java.util.List;

public class AreaDataDao {
    /**
     * Getting the helper when the class loads makes sure the dictionary file is present before any
     * query.
     */
    private static final DictDatabaseHelper helper = DictDatabaseHelper.getHelper();
    private static Dao<AreaData, Integer> dao;

    public static Dao<AreaData, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = helper.getDao(AreaData.class);
        }
        return dao;
    }

    public static int insert(AreaData areaData) throws SQLException {
        return getDao().create(areaData);
    }

    public static List<AreaData> getProvinces() throws SQLException {
        return getDao().queryBuilder()
                .groupBy("provinceCode").query();
    }

    public static List<AreaData> getCities(int provinceCode) throws SQLException {
        return getDao().queryBuilder().groupBy("cityCode")
                .where().eq("provinceCode", provinceCode).query();
    }

    public static List<AreaData> getAreas(int cityCode) throws SQLException {
        return getDao().queryBuilder()
                .orderBy("name", true)
                .where().eq("cityCode", cityCode).query();
    }

    public static AreaData findByCode(String areaCode) throws SQLException {
        return getDao().queryBuilder().where().eq("code", areaCode).queryForFirst();
    }
}

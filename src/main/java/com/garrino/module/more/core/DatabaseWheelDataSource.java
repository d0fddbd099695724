/*
 * Supplies a three-level category hierarchy to wheel pickers straight from CategoryDao, whose
 * results already hold WheelItem elements. Each lower level is looked up by the code of the item
 * chosen above it. A SQLException is printed and yields an empty list instead of propagating.
 */
package com.garrino.module.more.core;

import com.garrino.app.database.CategoryDao;
import com.garrino.module.common.model.WheelItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseWheelDataSource implements WheelDataSources.WheelDataSource {
    @Override
    public List<WheelItem> queryFirst() {
        // The DAO results are copied into a fresh list, so each call returns a separate list even
        // when it is empty.
        List<WheelItem> list = new ArrayList<>();
        try {
            list.addAll(CategoryDao.getFirstCategories());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WheelItem> querySecond(int firstCode) {
        List<WheelItem> list = new ArrayList<>();
        try {
            list.addAll(CategoryDao.getSecondCategories(firstCode));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WheelItem> queryThird(int secondCode) {
        List<WheelItem> list = new ArrayList<>();
        try {
            list.addAll(CategoryDao.getThirdCategories(secondCode));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}

/*
 * Supplies a two-level picker wheel from the journal category table. queryFirst lists the
 * top-level categories, and querySecond lists whatever children the DAO returns for the given
 * value; both map each category to a WheelItem built from its id and name. queryThird always
 * returns an empty list, so no third column is ever filled. A SQLException is printed and
 * swallowed, so callers get an empty list rather than an exception.
 */
package com.garrino.module.garrino.model;

import com.garrino.app.database.JournalCategoryDao;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.WheelDataSources.WheelDataSource;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleCategoryWheelData implements WheelDataSource, Serializable {
    @Override
    public List<WheelItem> queryFirst() {
        List<WheelItem> items = new ArrayList<>();
        try {
            List<JournalCategoryTag.JournalCategory> data = JournalCategoryDao.getTopLevel();
            // A null or empty DAO result leaves the list empty, and the method still returns a
            // non-null list.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    JournalCategoryTag.JournalCategory category = data.get(i);
                    WheelItem wheelItem = new WheelItem(category.id, category.name);
                    items.add(wheelItem);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public List<WheelItem> querySecond(int firstIndex) {
        List<WheelItem> items = new ArrayList<>();
        try {
            // firstIndex is passed to getChildren unchanged; no translation from wheel position to
            // category id happens here.
            List<JournalCategoryTag.JournalCategory> data = JournalCategoryDao.getChildren(firstIndex);
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    JournalCategoryTag.JournalCategory category = data.get(i);
                    WheelItem wheelItem = new WheelItem(category.id, category.name);
                    items.add(wheelItem);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public List<WheelItem> queryThird(int secondIndex) {
        return new ArrayList<>();
    }
}

/*
 * Reads the three-level category dictionary from garrino_dict.db. First-level categories come back
 * sorted by sort_no. Second and third levels are selected by their parent code in pcode, collapsed
 * to one row per name and sorted by sort_no. Each call fetches the Dao from the helper instead of
 * keeping it.
 */
package com.garrino.app.database;

import com.garrino.module.common.model.CategoryData;

import java.sql.SQLException;
import java.util.List;

public class CategoryDao {
    private static final DictDatabaseHelper helper = DictDatabaseHelper.getHelper();

    public static List<CategoryData.First> getFirstCategories() throws SQLException {
        return helper.getDao(CategoryData.First.class).queryBuilder()
                .orderBy("sort_no", true).query();
    }

    public static List<CategoryData.Second> getSecondCategories(int firstCode) throws SQLException {
        return helper.getDao(CategoryData.Second.class).queryBuilder()
                .groupBy("name").orderBy("sort_no", true)
                .where().eq("pcode", firstCode).query();
    }

    public static List<CategoryData.Third> getThirdCategories(int secondCode) throws SQLException {
        return helper.getDao(CategoryData.Third.class).queryBuilder()
                .groupBy("name").orderBy("sort_no", true)
                .where().eq("pcode", secondCode).query();
    }
}

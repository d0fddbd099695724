/*
 * Shares one category record layout, the inherited WheelItem fields plus pcode and sort_no, across
 * three ORMLite tables, one per category level, through the empty First, Second and Third
 * subclasses.
 */
package com.garrino.module.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

public class CategoryData extends WheelItem implements Serializable {

    @DatabaseField
    public int pcode;
    @DatabaseField(columnName = "sort_no")
    public int sortNo;

    @DatabaseTable(tableName = "dict_category_first")
    public static class First extends CategoryData {
    }

    @DatabaseTable(tableName = "dict_category_second")
    public static class Second extends CategoryData {
    }

    @DatabaseTable(tableName = "dict_category_third")
    public static class Third extends CategoryData {
    }

    /**
     * Returns the inherited name, so string conversion shows the label.
     */
    @Override
    public String toString() {
        return name;
    }

}

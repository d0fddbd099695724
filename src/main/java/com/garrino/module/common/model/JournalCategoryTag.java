/*
 * Models a tag group with an id, a name and its child categories read from the children key; each
 * child is an ORMLite-mapped JournalCategory.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class JournalCategoryTag implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    /**
     * Has no initializer, so it stays null when children is absent.
     */
    @SerializedName(value = "children")
    public List<JournalCategory> journalCategory;

    /**
     * Each item defaults to a category with no parent and unchecked. itemType uses 1 or -1 and
     * checkState uses -1 or 1, so 0 is not a named value for either.
     */
    public static class JournalCategory implements Serializable {

        public static final int ITEM_TYPE_CATEGORY = 1;
        public static final int ITEM_TYPE_LABEL = -1;

        public static final int NON_PARENT_ID = 0;

        private static final long serialVersionUID = 1L;

        public static final int CHECK_STATE_OFF = -1;

        public static final int CHECK_STATE_ON = 1;


        @DatabaseField(id = true, unique = true)
        public int id;

        @DatabaseField()
        public String name;

        @DatabaseField()
        public int parentId = NON_PARENT_ID;
        @DatabaseField()
        public int itemType = ITEM_TYPE_CATEGORY;   // {category：1， label：-1]}

        @DatabaseField()
        public int checkState = CHECK_STATE_OFF;   // 选中状态:  CHECK_STATE_OFF: 未选中         CHECK_STATE_ON: 已选中

    }


}

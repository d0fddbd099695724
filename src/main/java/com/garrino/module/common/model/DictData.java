/*
 * Maps rows of the dict_data table, each a WheelItem tagged with a dict_type; the DICT_TYPE
 * constants are values of that tag.
 */
package com.garrino.module.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "dict_data")
public class DictData extends WheelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DICT_TYPE_COMMON_BANK = "common_bank";
    public static final String DICT_TYPE_QUESTION_STATUS = "question_status";

    @DatabaseField(columnName = "dict_type")
    public String dictType;
}

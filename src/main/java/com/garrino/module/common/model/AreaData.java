/*
 * Maps one row of the dict_area table through ORMLite, each row pairing an area's code and name
 * with its province and city codes and names.
 */
package com.garrino.module.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "dict_area")
public class AreaData implements Serializable {

    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField
    public int provinceCode;
    @DatabaseField
    public String provinceName;
    @DatabaseField
    public int cityCode;
    @DatabaseField
    public String cityName;
    @DatabaseField
    public int code;
    @DatabaseField
    public String name;

}

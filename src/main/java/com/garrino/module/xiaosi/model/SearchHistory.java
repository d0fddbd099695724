/*
 * ORMLite-persisted record of one search, with a generated id, the searched text and a numeric
 * time. toString returns only the text, so anything that prints the record shows just what was
 * searched.
 */
package com.garrino.module.xiaosi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String searchText;
    @DatabaseField
    public long time;

    @Override
    public String toString() {
        return searchText;
    }
}

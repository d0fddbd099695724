/*
 * Keeps per-journal praised and reported flags in the journal_cache_data table through ORMLite.
 */
package com.garrino.module.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "journal_cache_data")
public class JournalCacheData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key is set by the caller, not generated, so there is at most one row per journal
     * id.
     */
    @DatabaseField(id = true, columnName = "id", canBeNull = false)
    public long id;

    @DatabaseField(columnName = "is_praised")
    public boolean isPraised;

    @DatabaseField(columnName = "is_reported")
    public boolean isReported;
}

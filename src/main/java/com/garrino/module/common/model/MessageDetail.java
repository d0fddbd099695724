/*
 * Holds one message both as a database row and as JSON. ORMLite stores it in the message_detail
 * table with id as the primary key, so saving an object whose id already exists targets that same
 * row, and Gson fills the fields from server replies.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message_detail")
public class MessageDetail implements Serializable {
    @DatabaseField
    @Expose
    public String title;

    @DatabaseField
    @SerializedName("module_id")
    public String moduleId;

    @DatabaseField
    @Expose
    public String module;

    @DatabaseField
    @Expose
    public String time;

    @DatabaseField
    @Expose
    public String content;

    @DatabaseField
    @Expose
    public int readState;

    @DatabaseField(id = true,unique = true)
    @Expose
    public long id;
}

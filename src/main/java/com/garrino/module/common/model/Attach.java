/*
 * Describes an uploaded attachment by its id, MIME type, name, URL, pixel size and the module it
 * belongs to.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attach implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String mime;
    public String name;
    public String url;
    public int width;
    public int height;
    @SerializedName(value = "module_id")
    public String moduleId;
    public String module;

    public Attach() {

    }
}

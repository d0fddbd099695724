/*
 * Pairs a category code with its display name, read from category_name.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotProfession implements Serializable {

    public int category;
    @SerializedName(value = "category_name")
    public String categoryName;
}

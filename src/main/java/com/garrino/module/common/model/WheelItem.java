/*
 * A code and name pair that can nest children. ORMLite persists only name and code, and toString
 * returns the name so printing an item shows its label.
 */
package com.garrino.module.common.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class WheelItem implements Serializable {

    @DatabaseField
    public String name;
    public List<WheelItem> children;
    @DatabaseField
    public int code;

    /**
     * ORMLite needs this no-argument constructor to build rows.
     */
    public WheelItem() {
    }

    public WheelItem(int code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

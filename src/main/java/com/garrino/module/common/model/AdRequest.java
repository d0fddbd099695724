/*
 * Holds three query-key names: "position", "category" and "title".
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class AdRequest implements Serializable {
    public static String POSITION = "position";
    public static String CATEGORY = "category";
    public static String TITLE = "title";
}

/*
 * Holds the key names category, keyword, year and no for journal requests.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class JournalRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CATEGORY = "category";
    public static final String KEYWORD = "keyword";
    public static final String YEAR = "year";
    public static final String NO = "no";
}

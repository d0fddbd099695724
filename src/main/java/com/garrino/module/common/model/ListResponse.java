/*
 * Wraps one page of items with total, count and start; START and COUNT are the matching key names.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ListResponse<T> implements Serializable {

    public static final String START = "start";
    public static final String COUNT = "count";

    public int total;
    public int count;
    public int start;
    /**
     * Has no initializer, so data is null when the payload omits it.
     */
    public ArrayList<T> data;

    public ListResponse() {

    }
}

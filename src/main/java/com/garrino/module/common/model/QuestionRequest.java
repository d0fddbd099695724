/*
 * Query parameter names for filtering question lists. TYPE_FREE and TYPE_CHARGE are the string
 * values for the type parameter and match Question.TYPE_FREE_QUESTION (1) and TYPE_CHARGE_QUESTION
 * (2); the lowercase constants are key names only, not fields of a request object.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class QuestionRequest implements Serializable {

    public static final String category = "category";
    public static final String type = "type";
    public static final String limit_adopts = "limit_adopts";
    public static final String limit_answers = "limit_answers";
    public static final String limit_bads = "limit_bads";
    public static final String limit_goods = "limit_goods";
    public static final String limit_price = "limit_price";
    public static final String area = "area";
    public static final String is_reserve = "is_reserve";
    public static final String status = "status";
    public static final String keyword = "keyword";
    public static final String TYPE_CHARGE = "2";
    public static final String TYPE_FREE = "1";
}

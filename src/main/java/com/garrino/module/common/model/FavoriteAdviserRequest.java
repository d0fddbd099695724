/*
 * Declares three private string constants whose values are the key names category, vip and level.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class FavoriteAdviserRequest implements Serializable {

    private static final String CATEGORY = "category";
    private static final String VIP = "vip";
    private static final String LEVEL = "level";
}

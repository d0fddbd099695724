/*
 * Adviser signing record read by Gson, with the adviser's domains, name, avatar, a sign type and
 * its category and time. getSignTypeText maps sign type 1 or 2 to its label.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * com.garrino.module.common.model
 */
public class AdviserNew implements Serializable {

    /**
     * 私人顾问
     */
    public static final int SIGN_TYPE_ADVISER = 1;

    /**
     * 私人定制
     */
    public static final int SIGN_TYPE_CUSTOMIZE = 2;

    /**
     * A primitive long, so it reads 0 when the JSON has no id.
     */
    public long id;

    public List<Adviser.Domain> domains = new ArrayList<>();

    public String name;

    public String avatar;

    @SerializedName("sign_type")
    public int signType;

    /**
     * Unknown codes, including 0 from a missing sign_type, give an empty string.
     */
    public static String getSignTypeText(int type) {
        String signTypeText = "";

        switch (type) {
            case SIGN_TYPE_ADVISER:
                signTypeText = "私人顾问";
                break;
            case SIGN_TYPE_CUSTOMIZE:
                signTypeText = "私人定制";
                break;
        }

        return signTypeText;
    }

    @SerializedName("sign_category")
    public String signCategory;

    public String time;

    @SerializedName("adviser_name")
    public String adviserName;
}

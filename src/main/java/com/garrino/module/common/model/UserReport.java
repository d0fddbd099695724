/*
 * Defines five report reasons with codes 1 to 5 and their labels, and builds them as WheelItem
 * entries. getAllReasons reuses getReasonText, so each label is written in one place.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserReport implements Serializable {

    public static final int REASON_AD = 1;
    public static final int REASON_REACTION = 2;
    public static final int REASON_PORN = 3;
    public static final int REASON_HARASSMENT = 4;
    public static final int REASON_OTHER = 5;

    /**
     * Any code outside 1 to 5 returns an empty string; for example, getReasonText(3) returns 色情.
     */
    public static String getReasonText(int reason) {
        String text = "";
        switch (reason) {
            case REASON_AD:
                text = "广告";
                break;
            case REASON_REACTION:
                text = "反动";
                break;
            case REASON_PORN:
                text = "色情";
                break;
            case REASON_HARASSMENT:
                text = "骚扰";
                break;
            case REASON_OTHER:
                text = "其他";
                break;
        }
        return text;
    }

    /**
     * Returns a new list on each call, in code order 1 to 5, so callers may change it. Adding a
     * reason means adding a constant, a switch case and a line here.
     */
    public static List<WheelItem> getAllReasons() {
        List<WheelItem> reasons = new ArrayList<>();
        reasons.add(new WheelItem(REASON_AD, getReasonText(REASON_AD)));
        reasons.add(new WheelItem(REASON_REACTION, getReasonText(REASON_REACTION)));
        reasons.add(new WheelItem(REASON_PORN, getReasonText(REASON_PORN)));
        reasons.add(new WheelItem(REASON_HARASSMENT, getReasonText(REASON_HARASSMENT)));
        reasons.add(new WheelItem(REASON_OTHER, getReasonText(REASON_OTHER)));
        return reasons;
    }

}

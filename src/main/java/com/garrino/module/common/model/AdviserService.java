/*
 * Models an adviser's service offering read from JSON: its identity, owning adviser, domain and
 * category, an optional linked question, a list of price options and summary pricing. The
 * PRICE_TYPE constants are the codes held in the priceType fields. getPriceTypeText turns a code
 * into display text, and getPriceTypeMap calls it to label each selectable WheelItem entry.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdviserService implements Serializable {

    /**
     * Price type codes stored in Price.priceType and AdviserService.priceType; getPriceTypeText
     * switches on these exact values.
     */
    public static final int PRICE_TYPE_MONTH = 1;
    public static final int PRICE_TYPE_QUARTER = 2;
    public static final int PRICE_TYPE_YEAR = 3;
    public static final int PRICE_TYPE_ONCE = 4;
    public static final int PRICE_TYPE_MINUTE = 5;
    public static final int PRICE_TYPE_PROMISE = 6;
    public static final int PRICE_TYPE_CUSTOMIZE = 7;

    /**
     * One pricing option; priceType is a primitive, so an option without price_type reads as 0,
     * which getPriceTypeText maps to its default text.
     */
    public static class Price implements Serializable {
        @SerializedName(value = "price_type")
        public int priceType;
        public Float price;
        public Integer segment;
        public Integer deposit;
    }

    public Long id;
    @SerializedName(value = "adviser_id")
    public Long adviserId;
    @SerializedName(value = "adviser_domain")
    public Object adviserDomain;
    @SerializedName(value = "adviser_info")
    public Object adviserInfo;
    @SerializedName(value = "domain_id")
    public long domainId;
    @SerializedName(value = "domain_category")
    public int domainCategory;
    @SerializedName(value = "domain_category_name")
    public String domainCategoryName;
    @SerializedName(value = "question_id")
    public Long questionId;
    public String title;
    @SerializedName(value = "question_direct")
    public Boolean questionDirect;
    @SerializedName(value = "question_direct_answer")
    public String questionDirectAnswer;
    public String summary;
    /**
     * When the JSON omits price_list, the initializer leaves an empty list, so callers can iterate
     * it without a null check.
     */
    @SerializedName(value = "price_list")
    public List<Price> priceList = new ArrayList<>();
    @SerializedName(value = "price_lowest")
    public Float priceLowest;
    @SerializedName(value = "price_type")
    public Integer priceType;
    /**
     * The JSON key service_num is read into sellCount, so the field name differs from the key.
     */
    @SerializedName(value = "service_num")
    public int sellCount;
    @SerializedName(value = "create_time")
    public String createTime;
    @SerializedName(value = "create_user")
    public Integer createUser;
    @SerializedName(value = "modify_time")
    public Object modifyTime;
    @SerializedName(value = "modify_user")
    public Object modifyUser;

    /**
     * Returns an empty string for null and the default placeholder for any unlisted code; for
     * example 4 yields the per-time label, while PRICE_TYPE_PROMISE (6) has no case and gets the
     * placeholder.
     */
    public static String getPriceTypeText(Integer priceType) {
        String priceTypeText = "";
        if (priceType == null) return priceTypeText;
        switch (priceType) {
            case PRICE_TYPE_MONTH:
                priceTypeText = "晓币/月";
                break;
            case PRICE_TYPE_QUARTER:
                priceTypeText = "晓币/季";
                break;
            case PRICE_TYPE_YEAR:
                priceTypeText = "晓币/年";
                break;
            case PRICE_TYPE_ONCE:
                priceTypeText = "晓币/次";
                break;
            case PRICE_TYPE_MINUTE:
                priceTypeText = "晓币/分钟";
                break;
            case PRICE_TYPE_CUSTOMIZE:
                priceTypeText = "晓币";
                break;
            default:
                priceTypeText = "收费类型";
                break;
        }
        return priceTypeText;
    }

    /**
     * Builds a new map on every call, and each WheelItem carries the same code as its key. It
     * holds five entries, leaving out PROMISE and CUSTOMIZE. Being a HashMap, it keeps no
     * insertion order, so the order of the put calls does not set any display order.
     */
    public static HashMap<Integer, WheelItem> getPriceTypeMap() {
        HashMap<Integer, WheelItem> priceTypeMap = new HashMap<>();
        priceTypeMap.put(PRICE_TYPE_ONCE, new WheelItem(PRICE_TYPE_ONCE, AdviserService.getPriceTypeText(PRICE_TYPE_ONCE)));
        priceTypeMap.put(PRICE_TYPE_MONTH, new WheelItem(PRICE_TYPE_MONTH, AdviserService.getPriceTypeText(PRICE_TYPE_MONTH)));
        priceTypeMap.put(PRICE_TYPE_QUARTER, new WheelItem(PRICE_TYPE_QUARTER, AdviserService.getPriceTypeText(PRICE_TYPE_QUARTER)));
        priceTypeMap.put(PRICE_TYPE_YEAR, new WheelItem(PRICE_TYPE_YEAR, AdviserService.getPriceTypeText(PRICE_TYPE_YEAR)));
        priceTypeMap.put(PRICE_TYPE_MINUTE, new WheelItem(PRICE_TYPE_MINUTE, AdviserService.getPriceTypeText(PRICE_TYPE_MINUTE)));
        return priceTypeMap;
    }
}

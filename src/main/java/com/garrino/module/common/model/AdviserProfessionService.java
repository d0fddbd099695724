/*
 * A certified category for an adviser, with its level and its list of services, read by Gson. The
 * price-type codes mark adviser prices as 1 and customer prices as 2.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * com.garrino.module.common.model
 */
public class AdviserProfessionService implements Serializable {

    /**
     * 顾客价格
     */
    public final static int PRICE_TYPE_CUSTOMER = 2;

    /**
     * 专家价格
     */
    public final static int PRICE_TYPE_ADVISER = 1;

    @Expose
    public Integer id;

    @Expose
    @SerializedName("category_name")
    public String categoryName;

    @Expose
    public int category;

    @Expose
    public int level;

    @SerializedName("service_list")
    public List<AdviserService> serviceList = new ArrayList<>();

}

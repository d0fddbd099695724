/*
 * Private-adviser record read by Gson. The JSON key "name" fills userName, while "adviser_name"
 * holds the adviser's own name. The domains list starts empty.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专家私人顾问
 * com.garrino.module.common.model
 */
public class AdviserPrivate implements Serializable {
    public long id;

    @SerializedName("name")
    public String userName;

    @SerializedName("adviser_name")
    public String adviserName;

    @SerializedName("private_domain")
    public String privateDomain;

    public List<Adviser.Domain> domains = new ArrayList<>();

    public String avatar;

}

/*
 * Groups the lists Gson fills from adviser_sign, adviser_new and adviser_category. Signed and
 * newest advisers share the AdviserNew type, and each list stays empty when its key is missing.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiaosiHomeData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("adviser_sign")
    public List<AdviserNew> adviserSign = new ArrayList<>(); // 签约
    @SerializedName("adviser_new")
    public List<AdviserNew> adviserNew = new ArrayList<>(); // 最新入驻
    @SerializedName("adviser_category")
    public List<HotProfession> categoryHot = new ArrayList<>(); // 分类热门
}

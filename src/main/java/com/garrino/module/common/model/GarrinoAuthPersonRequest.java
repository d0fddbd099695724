package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GarrinoAuthPersonRequest implements Serializable {

    public List<Attach> attachs = new ArrayList<>(); // 附件（证书等附件）

    @Expose
    @SerializedName("adviser_id")
    public Long adviserId; // 是，寻答用户 ID
    @Expose
    public Integer degree; // 是，学位（1:学士 2:硕士 3:博士）
    @Expose
    @SerializedName("domain_id")
    public Integer domainId; // 是，认证领域 ID
    @Expose
    public String name; // 是，真实姓名
    /**
     * Education codes differ from degree codes: a master's is 4 here but 2 in degree.
     */
    @Expose
    public Integer education; // 是，学历（1:专升本 2:专科 3:本科 4:硕士 5:博士）
    @Expose
    @SerializedName("graduate_from")
    public String graduateFrom; // 是，毕业院校
    @Expose
    @SerializedName("graduate_date")
    public String graduateDate; // 是，毕业时间
    @Expose
    public String diploma; // 是，毕业证号
    /**
     * Holds a range code, not a year count: 2 means 6 to 10 years.
     */
    @Expose
    @SerializedName("work_year")
    public Integer workYear; // 是，工作年限（1:1~5年 2:6~10年 3:11~15年 4:16年以上）
    @Expose
    @SerializedName("work_company")
    public String workCompany; // 是，工作单位
    @Expose
    @SerializedName("work_auth")
    public String workAuth; // 否，工作证明
    @Expose
    public Integer level; // 是，寻答类型（1：个人4：在校）1:寻知 2:寻智 3:寻识 4:寻记
    @Expose
    public Integer status; // 是，状态（1：审批中 2：通过...）
    @Expose
    @SerializedName("work_auth_phone")
    public String workAuthPhone; // 否，证明人手机号码

}

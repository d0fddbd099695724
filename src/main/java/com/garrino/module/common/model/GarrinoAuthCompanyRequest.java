/*
 * Carries a company certification request. Gson writes only the @Expose fields, under the
 * snake_case names from @SerializedName, when its builder is set to skip fields without @Expose.
 * In that mode the attachment list has no @Expose and is left out of the JSON.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GarrinoAuthCompanyRequest implements Serializable {

    /**
     * Starts as an empty list, so callers can add attachments without a null check.
     */
    public List<Attach> attachs = new ArrayList<>(); // 营业执照附件

    @Expose
    @SerializedName("adviser_id")
    public Long adviserId; // 是，寻答用户 ID
    @Expose
    public String name; // 是，公司名称
    @Expose
    public Integer level; // 是，寻答类型 1:个人 2:公司
    @Expose
    @SerializedName("reg_code")
    public String regCode; // 是，公司注册号
    @Expose
    @SerializedName("business_term")
    public String businessTerm; // 是，经营期限
    @Expose
    @SerializedName("founded_date")
    public String foundedDate; // 是，成立日期
    @Expose
    @SerializedName("business_scope")
    public String businessScope; // 是，经营范围
    @Expose
    @SerializedName("legal_person")
    public String legalPerson; // 是，法定代表人
    @Expose
    @SerializedName("domain_id")
    public Integer domainId; // 是，认证领域 ID

}

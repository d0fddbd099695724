package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GarrinoProfessionAuthRequest implements Serializable {

    public List<Attach> attachs = new ArrayList<>(); // 证书附件(可多张)

    @SerializedName("acquire_date")
    public String acquireDate; // 获取时间
    public String name; // 证书名称
    public Integer level; // 认证级别  1:寻知  2:寻智 3:寻识  4:寻记
    public Integer status; // 状态（1：审批中 2：通过...）

}

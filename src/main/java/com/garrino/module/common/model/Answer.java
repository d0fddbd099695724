/*
 * Models an answer with its author, an optional linked service, adopt, praise and reserve flags,
 * and nested child replies. Each field is marked @Expose, so it is included when Gson is set to
 * exclude fields without that annotation.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public long id;
    @Expose
    public User user;
    @Expose
    @SerializedName(value = "adviser_avatar")
    public String adviserAvatar;
    @Expose
    @SerializedName(value = "service_id")
    public Long serviceId;
    @Expose
    public String time;
    @Expose
    public String content;
    @Expose
    @SerializedName(value = "is_adopt")
    public Boolean isAdopt;
    @Expose
    @SerializedName(value = "is_praise")
    public Boolean isPraise;
    @Expose
    @SerializedName(value = "is_reserve")
    public Boolean isReserve;
    /**
     * Starts empty, so an answer without children needs no null check.
     */
    @Expose
    public List<Child> children = new ArrayList<>();

    /**
     * Treats both a null serviceId and 0 as having no linked service; for example, 12 gives true.
     */
    public boolean hasService() {
        return serviceId != null && serviceId != 0;
    }

    public static class Child implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private long id;
        @Expose
        private String time;
        @Expose
        private String content;

    }
}

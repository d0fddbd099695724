/*
 * Groups four lists read from JSON: hot categories, private advisers, new advisers and new
 * questions; each list starts empty rather than null.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeData implements Serializable {

    @SerializedName(value = "category_hot")
    public List<HotProfession> categoryHot = new ArrayList<>();
    @SerializedName(value = "adviser_private")
    public List<AdviserPrivate> adviserPrivate = new ArrayList<>();
    @SerializedName(value = "adviser_new")
    public List<AdviserNew> adviserNew = new ArrayList<>();
    /**
     * The key question_new is read into questionReply.
     */
    @SerializedName(value = "question_new")
    public List<QuestionReply> questionReply = new ArrayList<>();

    public HomeData() {

    }
}

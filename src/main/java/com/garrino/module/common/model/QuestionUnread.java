/*
 * Unread counts per kind of question, read from snake_case keys: custom and reward questions are
 * each split into reserve and public counts, plus a count for normal questions.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

public class QuestionUnread {
    private static final long serialVersionUID = 1L;

    @SerializedName("question_custom_reserve")
    public int questionCustomReserve;
    @SerializedName("question_custom_public")
    public int questionCustomPublic;
    @SerializedName("question_reward_reserve")
    public int questionRewardReserve;
    @SerializedName("question_reward_public")
    public int questionRewardPublic;
    @SerializedName("question_normal")
    public int questionNormal;
}

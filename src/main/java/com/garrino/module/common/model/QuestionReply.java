/*
 * One item of a question-reply list, linked to its question by questionId, with the question text
 * and the answer text side by side.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionReply implements Serializable {
    @SerializedName("question_id")
    public long questionId;
    @SerializedName("category_name")
    public String categoryName;
    public String time;
    // 0是提出的问题，非0是回答
    public int type;
    public String question;
    public String answer;
}

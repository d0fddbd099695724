/*
 * Request body holding the text of a follow-up appended to a question.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class QuestionAppendRequest implements Serializable {

    public String content;
}

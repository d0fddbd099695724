/*
 * Holds a single string constant whose value equals its name, is_self.
 */
package com.garrino.module.common.model;

public class AnswerRequest {

    public static final String is_self = "is_self";

}

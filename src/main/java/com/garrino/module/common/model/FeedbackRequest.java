/*
 * Carries feedback content together with a contact string and a mobile number.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class FeedbackRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public String contact;
    public String mobile;
}

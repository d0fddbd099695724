/*
 * Holds an error result: a numeric code, the request string and a message.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class FailureResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String request;
    public String msg;
}

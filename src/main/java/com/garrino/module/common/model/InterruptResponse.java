/*
 * Holds a numeric code, a message and a next string.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class InterruptResponse implements Serializable {

    public int code;
    public String message;
    public String next;
}

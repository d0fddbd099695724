/*
 * Extends Attach with one extra time string.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class Image extends Attach implements Serializable {

    public String time;
}

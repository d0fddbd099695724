/*
 * Request body carrying an appraise code and its text content for an order.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class OrderAppraiseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public int appraise;
	public String content;
}

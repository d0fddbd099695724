/*
 * Search parameter names plus a small request model: type holds TYPE_ADVISER or TYPE_QUESTION, and
 * keyword holds the search text.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class SearchRequest implements Serializable {
	/**
	 * KEYWORD and NAME are both q, so they name the same query parameter.
	 */
	public static final String KEYWORD = "q";
	public static final int TYPE_ADVISER = 1;
	public static final int TYPE_QUESTION = 2;
	public static final String NAME = "q";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String CATEGORY = "category";
	public static final String LEVEL = "level";
	public static final String VIP = "isVip";
	public static final String AREA = "area";
	public static final String ORDER_BY = "orderby";

	public int type;
	public String keyword;

	/**
	 * Unlike the other label helpers, an unknown type returns 未知 rather than an empty string; for
	 * example, 3 gives 未知.
	 */
	public static String getTypeText(int type) {
		String typeText = "";
		switch (type) {
		case TYPE_ADVISER:
			typeText = "顾问";
			break;

		case TYPE_QUESTION:
			typeText = "咨询";
			break;

		default:
			typeText = "未知";
			break;
		}

		return typeText;
	}
}

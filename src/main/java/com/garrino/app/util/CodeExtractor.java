/*
 * Pulls a four-digit verification code out of a message.
 */
package com.garrino.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 抽取字串中符合要求的验证码
 * **/
public class CodeExtractor {

	/**
	 * 抽取字串中符合要求的验证码
	 * 
	 * @param input
	 *            待抽取的字串
	 * @return 符合要求的验证码，否则返回空
	 * */
	public static  String extractCode(String input) {
		// Matches a full-width colon, four digits and a full-width comma; substring(1, 5) keeps
		// the digits, so "码：1234，" gives "1234", and the last match wins.
		String regex = "：\\d{4}\\，";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		String code = "";
		try {
			while (matcher.find()) {
				if (!"".equals(matcher.group())) {
					code = matcher.group().substring(1, 5);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}
}

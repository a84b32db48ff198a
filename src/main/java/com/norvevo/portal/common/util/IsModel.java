package com.norvevo.portal.common.util;

import java.util.regex.Pattern;

/**
 * 根据User-Agent判断是否为移动端浏览器
 *
 */
public class IsModel {

	/** 移动端User-Agent中出现的标识（不区分大小写） */
	private static final Pattern MOBILE_PATTERN = Pattern.compile(
			"android|iphone|ipad|ipod|windows phone|windows ce|iemobile|micromessenger|mobile|"
					+ "blackberry|bb10|symbian|series60|opera mini|opera mobi|webos|ucweb|ucbrowser|midp|nokia|"
					+ "kindle|silk/|fennec|harmonyos",
			Pattern.CASE_INSENSITIVE);

	private IsModel() {
	}

	/**
	 * 判断是否为移动端访问
	 * @param userAgent 请求头User-Agent
	 * @return 移动端浏览器返回true，桌面浏览器及curl等客户端返回false
	 */
	public static boolean check(String userAgent) {
		if (null == userAgent || userAgent.trim().length() == 0) {
			return false;
		}
		return MOBILE_PATTERN.matcher(userAgent).find();
	}
}

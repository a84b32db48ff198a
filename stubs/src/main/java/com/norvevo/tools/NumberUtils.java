package com.norvevo.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the maker's number helpers: decimal arithmetic rounded half-up, and lenient parsing
 * with a default.
 */
public class NumberUtils {

	/** a / b in decimal arithmetic, rounded half-up to scale decimals. */
	public static double divide(double a, double b, int scale) {
		if (b == 0d) {
			throw new IllegalArgumentException("除数不能为0");
		}
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** a * b in decimal arithmetic, rounded half-up to scale decimals. */
	public static double multiply(double a, double b, int scale) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The number in the text, or def when it is empty or not a finite number. With lenient, the
	 * grouping commas and currency signs of an amount typed by hand ("￥1,234.50") are dropped first.
	 */
	public static double getDouble(String text, double def, boolean lenient) {
		if (StrUtil.isNull(text)) {
			return def;
		}
		String s = text.trim();
		if (lenient) {
			s = s.replace(",", "").replace("，", "").replace("¥", "").replace("￥", "").replace(" ", "");
		}
		try {
			double d = Double.parseDouble(s);
			return Double.isNaN(d) || Double.isInfinite(d) ? def : d;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The whole number in the (trimmed) text, or def when it is empty or not one. */
	public static int getInt(String text, int def) {
		if (StrUtil.isNull(text)) {
			return def;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

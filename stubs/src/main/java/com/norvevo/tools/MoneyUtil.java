package com.norvevo.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the maker's money helper: an amount of yuan written in Chinese capital figures
 * ("1234.5" gives "壹仟贰佰叁拾肆元伍角"), rounded half-up to the fen.
 */
public class MoneyUtil {
	private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
	private static final String[] UNITS = { "", "拾", "佰", "仟" };
	private static final long WAN = 10000L;
	private static final long YI = 100000000L;

	/** The amount (yuan, grouping commas allowed) in Chinese capital figures; up to 16 digits of yuan. */
	public static String CNValueOf(String amount) {
		if (StrUtil.isNull(amount) || amount.trim().length() == 0) {
			throw new IllegalArgumentException("金额不能为空");
		}
		BigDecimal value;
		try {
			value = new BigDecimal(amount.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("金额格式不正确：" + amount);
		}
		value = value.setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (value.signum() < 0) {
			sb.append("负");
			value = value.negate();
		}
		if (value.compareTo(new BigDecimal("10000000000000000")) >= 0) {
			throw new IllegalArgumentException("金额过大：" + amount);
		}
		long fen = value.movePointRight(2).longValueExact();
		long yuan = fen / 100;
		int jiao = (int) (fen / 10 % 10);
		int cent = (int) (fen % 10);
		if (yuan == 0 && jiao == 0 && cent == 0) {
			return "零元整";
		}
		if (yuan > 0) {
			sb.append(upToYi(yuan)).append("元");
		}
		if (jiao == 0 && cent == 0) {
			return sb.append("整").toString();
		}
		if (jiao > 0) {
			sb.append(DIGITS[jiao]).append("角");
		} else if (yuan > 0) {
			sb.append("零");
		}
		if (cent > 0) {
			sb.append(DIGITS[cent]).append("分");
		}
		return sb.toString();
	}

	/** 0 < n < 10^16. */
	private static String upToYi(long n) {
		long high = n / YI;
		long low = n % YI;
		if (high == 0) {
			return upToWan(low);
		}
		StringBuilder sb = new StringBuilder(upToWan(high)).append("亿");
		if (low > 0) {
			if (low < YI / 10) {
				sb.append("零");
			}
			sb.append(upToWan(low));
		}
		return sb.toString();
	}

	/** 0 < n < 10^8. */
	private static String upToWan(long n) {
		long high = n / WAN;
		long low = n % WAN;
		if (high == 0) {
			return group((int) low);
		}
		StringBuilder sb = new StringBuilder(group((int) high)).append("万");
		if (low > 0) {
			if (low < WAN / 10) {
				sb.append("零");
			}
			sb.append(group((int) low));
		}
		return sb.toString();
	}

	/** 0 < n < 10^4: digits with 仟佰拾, inner runs of zeros as one 零, trailing zeros dropped. */
	private static String group(int n) {
		StringBuilder sb = new StringBuilder();
		boolean pendingZero = false;
		for (int pos = 3; pos >= 0; pos--) {
			int d = (n / pow10(pos)) % 10;
			if (d == 0) {
				if (sb.length() > 0) {
					pendingZero = true;
				}
				continue;
			}
			if (pendingZero) {
				sb.append("零");
				pendingZero = false;
			}
			sb.append(DIGITS[d]).append(UNITS[pos]);
		}
		return sb.toString();
	}

	private static int pow10(int e) {
		int r = 1;
		for (int i = 0; i < e; i++) {
			r *= 10;
		}
		return r;
	}
}

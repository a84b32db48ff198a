package com.norvevo.portal.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 汉字转拼音工具类
 *
 */
public class Trans2PinYin {

	private static Logger log = LoggerFactory.getLogger(Trans2PinYin.class);

	private Trans2PinYin() {
	}

	/**
	 * 汉字转为拼音（小写、不带声调、音节之间无空格，ü写作v），非汉字字符原样保留
	 * @param chinese 例如 "张三abc"
	 * @return 例如 "zhangsanabc"，null返回空字符串
	 */
	public static String trans2PinYin(String chinese) {
		if (null == chinese) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyins = null;
			if (c > 127) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					log.error("汉字转拼音出错：" + e.getMessage());
				}
			}
			if (null != pinyins && pinyins.length > 0) {
				// 多音字取第一个读音
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

/*
 * Message resource types; getTextMsg maps only "news" to news, and any other input, null included,
 * to text.
 */
package com.norvevo.portal.common.util;

public class EnumUtil {
	
	public enum ResMsgEnum{
		video,music,text,news,voice,pic,link,location,orther,bank,event;
		public static ResMsgEnum getTextMsg(String type) {
			if("news".equals(type)){
				return news;
			}
			return text;
		}
	}

}

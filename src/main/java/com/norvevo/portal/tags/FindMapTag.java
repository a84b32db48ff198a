/*
 * JSP tag that prints the value stored under key in the items map. Timestamps are formatted with
 * the format pattern, and Long values are formatted as epoch-millisecond dates when isDate is
 * "true". A missing key prints an empty string; errors go to the stack trace and the body is still
 * evaluated.
 */
package com.norvevo.portal.tags;

import com.norvevo.tools.DateUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.httpclient.util.DateUtil;

/**
 * 根据 key 从 Map 中取值并输出
 *
 */
public class FindMapTag extends TagSupport {

	private Object items;
	private String key;
	private String isDate = "false";
	private String format = "yyyy-MM-dd HH:mm:ss";

	@Override
	public int doStartTag() throws JspException {
		try {

			// items must be a Map; anything else, or null, throws and is caught below, printing
			// nothing.
			Map<String, Object> map = (Map<String, Object>) items;
			JspWriter writer = pageContext.getOut();
			Object obj = map.get(key);
			String value = "";
			if (null != obj) {
				// Timestamps use the format attribute, while Long dates use the fixed DateUtils
				// pattern CN_yyyyMMdd_HHmmss and ignore format.
				if (obj instanceof Timestamp) {
					value = DateUtil.formatDate((Date) obj, format);
				} else if (obj instanceof Long) {
					if ("true".equals(isDate)) {
						value = DateUtils.longToStr((Long) obj, DateUtils.FmtStr.CN_yyyyMMdd_HHmmss);
					} else {
						value = String.valueOf(obj);
					}
				} else {
					value = obj.toString();
				}
			}
			writer.print(value);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Tag.EVAL_BODY_INCLUDE;
	}

	public Object getItems() {
		return items;
	}

	public void setItems(Object items) {
		this.items = items;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsDate() {
		return isDate;
	}

	public void setIsDate(String isDate) {
		this.isDate = isDate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}

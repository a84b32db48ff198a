/*
 * Maps channel and article request codes to constants; getName(String) returns the constant with
 * an equal code, or Deault for null or unknown input.
 */
package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum WcmMethodEnum {

	channles("cllist"),//获取栏目
	channel("clview"),//获取栏目信息
	
	manuscripts("mtlist"),//获取文章
	manuscript("mtview"),//文章详情

	clOneMt("oneinfo"),//获取栏目中内容
	
	saveChannel("saveChannel"),//保存栏目
	saveManuscript("saveArtice"),//保存文章
	
	/**
	 * Lookup goes by code, so this constant is reached only by "dealChannel"; the string
	 * "delChannel" falls through to Deault.
	 */
	delChannel("dealChannel"),//删除栏目
	delManuscript("delArtice"),//删除文章
	
	publishArtice("publishArtice"),//审核发布文章
	preViewAritce("preArtice"),//预览文章
	unpublishArtice("unpublishArtice"),//下架文章
	
	pushArticeToChannel("pushArticeToChannel"),
	
	Deault("U000");

	private String name;

	/*网站新增方法信息*/
	public static WcmMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return Deault;
		}
		// Case-sensitive scan in declaration order.
		for (WcmMethodEnum c : WcmMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return Deault;
	}

	// 构造函数，枚举类型只能为私有  
	private WcmMethodEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
 
	
	
}

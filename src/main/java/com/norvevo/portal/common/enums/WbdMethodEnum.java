/*
 * Translates short request codes to constants through getName(String), which scans all constants
 * for an exactly equal code and returns Deault when the input is null or matches none.
 */
package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum WbdMethodEnum {

	GongGao("gonggao"),//招标公告
	ContentInfo("cview"),//公告详情
	SessionList("seList"),//届数列表
	ItemList("itemList"),//标段列表
	ItemHistorys("itemHistorys"),//标段历史记录
	MyApplyList("myApply"),//我的申请列表
	MyApplyHistorys("myApplyHistory"),//我的申请列表
	MyProcessingItems("myProcessing"),//我的待办列表
	
	VarietyList("varietys"),//本届品种
	ItemAndPrice("itemAndPrice"),//最新竞价标的 
	ItemHistory("itemHistory"),
	Deault("0000");

	private String name;

	/*网站新增方法信息*/
	public static WbdMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return Deault;
		}
		// The exact match keeps near-identical codes apart: "itemHistory" returns ItemHistory, not
		// ItemHistorys.
		for (WbdMethodEnum c : WbdMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return Deault;
	}

	// 构造函数，枚举类型只能为私有  
	private WbdMethodEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
 
	
	
}

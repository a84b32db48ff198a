/*
 * Maps request method codes onto constants so callers can switch on an enum instead of comparing
 * strings. getName(String) scans every constant and returns the one whose code equals the input,
 * falling back to Deault when the code is null or unknown.
 */
package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum NetMethodEnum {
	proList("proList"),
	proInfo("proInfo"),
	proEntity("proEntity"),
	proAdd("proAdd"),
	proSave("proSave"),
	proEdit("proEdit"),
	proStartFlow("proStartFlow"),
	
	dealList("dealList"),
	dealSave("dealSave"),
	
	sellerList("sellerList"),
	baoMing("baoMing"),
	
	regBrandPro("regBrandPro"),
	pickBrandPro("pickBrandPro"),
	
	applyList("applyList"),
	applyInfo("applyInfo"),
	/**
	 * Constant names need not match their codes, and lookup goes by code: "userSave" yields
	 * transUserSave, and "delCred" yields delTransBill.
	 */
	transUserSave("userSave"),
	transUserEdit("userEdit"),
	transUserInfo("userInfo"),
	applyEdit("applyEdit"),
	sendInvoice("sendInvoice"),
	bailOut("bailOut"),//保证金
	billIn("billIn"),//进账
	billOut("billOut"),//出账
	
	settleBillList("settleBillList"),
	settleBillEntity("settleBillEntity"),
	billPay("billPay"),//支付账单
	billPayBelow("billPayBelow"),//是否支付下卖家
	settleFlowList("settleFlowList"),
	settleFlowEntity("settleFlowEntity"),
	pubEdit("pubEdit"),
	auditSave("auditSave"),//审批方法
	auditList("auditList"),//审批列表
	proListAll("proListAll"),//分公司项目列表查询
	dymicSql("dymicSql"),//动态语句执行
	testDymicSql("testDymicSql"),//动态语句执行测试
	saveCred("saveCred"),
	delTransBill("delCred"),
	
	transBillInfo("transBillInfo"),
	transBillList("transBillList"),
	editBillStatus("editBillStatus"),
	
	dealInfo("dealInfo"),
	
	billCashier("billCashier"),//账单出纳
	editBillInOut("editBillInOut"),//修改账单进出日期
	
	pushBid("pushBid"),//推送招标信息
	cateInfo("cateInfo"),//招标分类信息
	/**
	 * Fallback for a null or unmatched code, though its own code "0000" also resolves to it.
	 */
	Deault("0000");

	private String name;

	/*网站新增方法信息*/
	public static NetMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return Deault;
		}
		// Linear scan in declaration order with an exact, case-sensitive comparison, so "proinfo"
		// misses proInfo and ends at Deault; the codes are all distinct, so at most one constant
		// matches.
		for (NetMethodEnum c : NetMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return Deault;
	}

	// 构造函数，枚举类型只能为私有  
	private NetMethodEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
 
	
	
}

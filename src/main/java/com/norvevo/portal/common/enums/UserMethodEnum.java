/*
 * Resolves user request codes such as "U0001" to constants; getName(String) returns the constant
 * with an exactly equal code and UserDeault for a null or unmatched code.
 */
package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum UserMethodEnum {

	login("U0001"), 
	regUser("U0002"),
	editUser("U0003"),
	FindPwd("U0004"),
	editPwd("U0005"),//修改密码 
	SetUserPwd("U0006"),//初始化用户密码
	loginUser("U9000"),//用户信息
	logout("U0000"),
	userInfo("U0007"),
	isExist("isExist"),
	loginNoCode("U0008"),
	regUserMailCode("U0009"),
	toIndex("gotoIndex"),
	sendPwd("sendCode"),
	userList("userList"),//用户列表
	logModelList("logModelList"),//日志列表
	logOperationList("logOperationList"),//日志列表
	viewLogDetail("viewLogDetail"),//日志列表
	logExecute("logExecute"),//执行语句
	/**
	 * Serves as the lookup default even though it is not the last constant; the constants declared
	 * after it are still matched by their codes.
	 */
	UserDeault("U000"),
	deptInfo("deptInfo"),
	configCopy("configCopy");//对口关系复制

	private String name;

	// 构造函数，枚举类型只能为私有  
	private UserMethodEnum(String name) {
		this.name = name;
	}

	/*用户方式信息*/
	public static UserMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return UserDeault;
		}
		for (UserMethodEnum c : UserMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return UserDeault;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	
}

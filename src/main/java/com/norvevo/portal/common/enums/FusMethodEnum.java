package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum FusMethodEnum {

	F001("F001"),//Fsave - 添加, 添加
	F002("F002"),//Fedit – 修改
	F003("F003"),//Fdel – 删除
	F004("F004"),//Flist – 查询列表
	F005("F005"),//Fpages – 查询分页列表
	F006("F006"),//Fcount – 查询数量
	F007("F007"),//Fview – 查询
	F008("F008"),//checkUnique - 唯一检测
	
	
	
	
	F009("F009"),//cheekPayPassword - 验证密码
	F010("F010"),//createIuser - 创建用户
	fusDeault("F000");
//	Fsave - 添加, 添加, F001 (Functionality Unit Service job)
//	Fedit – 修改
//	Fdel – 删除
//	Flist – 查询列表
//	Fpages – 查询分页列表
//	Fcount – 查询数量
//	Fview – 查询

	/*F001 - 添加
	F002 – 修改
	F003 – 删除
	F004 – 查询列表
	F005 – 查询分页列表
	F006 – 查询数量
	F007 – 查询*/
	private String name;

	/**
	 * Maps a method code such as "F003" to its constant by exact, case-sensitive match. Null,
	 * empty or unknown codes yield fusDeault.
	 */
	public static FusMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return fusDeault;
		}
		for (FusMethodEnum c : FusMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return fusDeault;
	}

	// 构造函数，枚举类型只能为私有  
	private FusMethodEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes the code that every caller's lookup matches, since the constant is shared.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	
}

package com.norvevo.portal.common.enums;

import com.norvevo.tools.StrUtil;

public enum InfoMethodEnum {

	Add("R0001"),// 添加
	Edit("R0002"),// 修改
	Del("R0003"),// 删除
	List("R0004"),// 查询列表 
	Pages("R0005"),// 查询分页
	Count("R0006"),// 查询数量 
	View("R0007"),// 查看详情
	Check("R0008"),// 唯一检测
	editNoticeStatus("R0009"),//评论赞
	
	
	Fsave("Fsave"),//Fsave - 添加, 添加, F001 (Functionality Unit Service job)
	Fedit("Fedit"),//Fedit – 修改
	Fdel("Fdel"),//Fdel – 删除
	Flist("Flist"),//Flist – 查询列表
	Fpages("Fpages"),//Fpages – 查询分页列表
	Fcount("Fcount"),//Fcount – 查询数量
	Fview("Fview"),//Fview – 查询
	
	Msave("Msave"),//Msave - 添加, 添加, M001 (Module Service job)
	Medit("Medit"),//Medit – 修改
	Mdel("Mdel"),//Mdel – 删除
	Mlist("Mlist"),//Mlist – 查询列表
	Mpages("Mpages"),//Mpages – 查询分页列表
	Mcount("Mcount"),//Mcount – 查询数量
	Mview("Mview"),//Mview – 查询
	
	/**
	 * From here the code differs from the constant name, so Subsave answers only to "Ssave".
	 */
	Subsave("Ssave"),//Subsave - 添加, 添加, S001 (SubFunctionality Unit Service job)
	Subeidt("Sedit"),//Subeidt – 修改
	Subdel("Sdel"),//Subdel – 删除
	Sublist("Slist"),//Sublist – 查询列表
	Subpages("Spages"),//Subpages – 查询分页列表
	Subcount("Scount"),//Subcount – 查询数量  
	Subview("Sview"),//Subview – 查询
	
	ufsql("ufsql"),//执行动态语句
	
	saveSortInfo("saveSortInfo"),//保存站点分类
	delSortInfo("delSortInfo"),//删除站点分类
	listSortInfo("listSortInfo"),//站点分类列表
	
	publish("publish"),//发布站点
	sotp("stop"),//停止发布站点
	
	saveMetadata("saveMetadata"),//保存站点属性
	delMetadata("delMetadata"),//删除站点属性
	listMetadata("listMetadata"),//站点属性列表
	initCache("initCache"),//清空或者刷新缓存
	createDatabase("createDatabase"),//自动建库
	Default("R000");
	
	private String name;

	InfoMethodEnum(String name) {
		this.name = name;
	}

	/**
	 * Matches the constructor code, not the constant name: getName("R0003") gives Del, while
	 * getName("Del") gives Default. Null, empty or unmatched input also yields Default, and the
	 * first constant in declaration order wins.
	 */
	public static InfoMethodEnum getName(String name) {
		if(StrUtil.isNull(name))
		{
			return Default;
		}
		for (InfoMethodEnum c : InfoMethodEnum.values()) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return Default;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes the code that lookups match for every caller of this shared constant.
	 */
	public void setName(String name) {
		this.name = name;
	}
 
}

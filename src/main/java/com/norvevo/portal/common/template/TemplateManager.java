/*
 * Contract for the template helpers that BuildProjectFactory stores by key. Each method receives
 * the factory's parameter map and returns a boolean that the factory combines with &= or passes
 * back.
 */
package com.norvevo.portal.common.template;

import java.util.Map;

public interface TemplateManager {

	/**
	 * 生成个表单操作maction文件
	 */
	public boolean createAction(Map<String,Object> param);
	
	/**
	 * 生成配置文件
	 */
	public boolean createConfig(Map<String,Object> param);
	
	/**
	 * 生成xml文件、properties文件、脚本文件、数据库表信息初始脚本
	 */
	public boolean createOther(Map<String,Object> param);
	
	/**
	 * 生成数据的entity实体文件
	 */
	public boolean createEntity(Map<String,Object> param);
	
	/**
	 * 生成jsp文件
	 */
	public boolean createPage(Map<String,Object> param);
}

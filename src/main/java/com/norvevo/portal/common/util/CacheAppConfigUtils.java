/*
 * Reads application settings: getConfigVal looks keys up in config.properties through ConfigUtil,
 * and the getCacheByAppConfig overloads fetch a per-type settings map from the SystemTools cache
 * namespace "<system name>_app_config", log each entry and return the map. The system name is read
 * into a static field when the class loads, and getSysEname reads it again if it is blank.
 */
package com.norvevo.portal.common.util;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheAppConfigUtils {
	
	private static Logger log = LoggerFactory.getLogger(CacheAppConfigUtils.class);
	
	private final static String file_config = "config.properties";
	
	private static String sysEname = getConfigVal("sysEname");

	public static String getSysEname() {
		if(StrUtil.isNull(sysEname)){
			sysEname = getConfigVal("sysEname");
		}
		return sysEname;
	}
	

	/***
	 * 从缓存中读取配置信息
	 */
	@SuppressWarnings("unchecked")
	public static Object getCacheByAppConfig(String typeKey) {
		String key = "app_config";
		// Uses the field directly rather than getSysEname, so a blank value read at class load is
		// not retried here; with sysEname "shop" the namespace is "shop_app_config".
		String spaceName = sysEname+"_"+key;
		log.info("-");
		log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置....");
		// The object cached under key app_config is expected to map each type key to a map of
		// entry maps; null is returned when the object is absent or lacks typeKey.
		Object object = SystemTools.getInstance().getCache(spaceName).getCacheObjectByKey(key);
		Map<String, Map> confMap = null;
		if (object != null) {
			Map<String, Object> appConfigCache = (Map<String, Object>) object;
			if (appConfigCache != null) {
				if(appConfigCache.containsKey(typeKey)){
					confMap = (Map<String,Map>)appConfigCache.get(typeKey);
				}else{
					log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
					return null;
				}
			}else{
				log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
				return null;
			}
		}else{
			log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
			return null;
		}
		// Every entry of the chosen map is written to the info log before the map itself is
		// returned.
		Iterator<Map.Entry<String, Map>> iter = confMap.entrySet().iterator();
		log.info("|********************["+sysEname+"]缓存的[sys_app_config]配置信息 start *******************************|");
		while(iter.hasNext()){
			Map.Entry<String, Map> entry =iter.next();
			Map value = entry.getValue();
			log.info(" "+entry.getKey()+"->"+value);
		}
		log.info("|********************["+sysEname+"]缓存的[sys_app_config]配置信息 end ********************************|");
		log.info("-");
		return confMap;
	}
	
	/***
	 * 从缓存中读取配置信息
	 */
	@SuppressWarnings("unchecked")
	public static Object getCacheByAppConfig(String typeKey,String sysEname) {
		String key = "app_config";
		// An explicit system name selects another namespace, e.g. "plateform" gives
		// "plateform_app_config"; otherwise StrUtil.doNull falls back to the static field.
		String spaceName = StrUtil.doNull(sysEname,CacheAppConfigUtils.sysEname)+"_"+key;
		log.info("-");
		log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置....");
		Object object = SystemTools.getInstance().getCache(spaceName).getCacheObjectByKey(key);
		Map<String, Map> confMap = null;
		if (object != null) {
			Map<String, Object> appConfigCache = (Map<String, Object>) object;
			if (appConfigCache != null) {
				if(appConfigCache.containsKey(typeKey)){
					confMap = (Map<String,Map>)appConfigCache.get(typeKey);
				}else{
					log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
					return null;
				}
			}else{
				log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
				return null;
			}
		}else{
			log.info("从缓存["+spaceName+"]中，读取["+key+"]下的["+typeKey+"]类型配置失败！！！");
			return null;
		}
		Iterator<Map.Entry<String, Map>> iter = confMap.entrySet().iterator();
		// Here sysEname is the parameter, which shadows the field, so the banner shows the
		// argument as passed.
		log.info("|********************["+sysEname+"]缓存的[sys_app_config]配置信息 start *******************************|");
		while(iter.hasNext()){
			Map.Entry<String, Map> entry =iter.next();
			Map value = entry.getValue();
			log.info(" "+entry.getKey()+"->"+value);
		}
		log.info("|********************["+sysEname+"]缓存的[sys_app_config]配置信息 end ********************************|");
		log.info("-");
		return confMap;
	}
	
	public static String getConfigVal(String key) {
		String configVal = ConfigUtil.getInstance().getLocalByKey(file_config,key);
		return configVal;
	}
}

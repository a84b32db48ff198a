/*
 * Triggers the ERP device sync by sending one dynamic SQL request (sqlKeyId aie017, model
 * s_sysParamManager) to aieerpService over the ius gateway route. run skips while the static flag
 * is cleared and restores the flag in its finally block whatever the outcome. The call's result is
 * ignored. getInterfaceRegister builds a route from configuration.
 */
package com.norvevo.portal.thread;

import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * erp设备同步定时任务
 * @ClassName: ErpShebeiAutoSchedulderJob.java
 *
 */
public class ErpShebeiAutoSchedulderJob implements ISchedulerJob{
	private Logger log = LoggerFactory.getLogger(ErpShebeiAutoSchedulderJob.class);
	
	private static transient boolean ErpShebeiAutoTaskMark = true;
	
	@Override 
	public void run() {
		if (ErpShebeiAutoTaskMark) {
			try {
				ErpShebeiAutoTaskMark = false;
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("modelTypes", "s_sysParamManager");
				param.put("resultType", "processSql");
				param.put("sqlKeyId", "aie017");
				param.put("sysPass", ConfigUtil.getInstance().interfacePass());
				param.put("beforMethodKey", "aie017");
				LoadRpcService.service().doServiceClient("aieerpService", "dymicSql", param, PortalPubFactory.getInstance().getRpcInfo("ius"));
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				ErpShebeiAutoTaskMark = true;
			}
		}
	}
	
	/**
	 * An empty ius_server_url falls back to the "net" route from PortalPubFactory. A value
	 * starting with https: or http: gets that call type, with /net/service/doService.action
	 * appended. Any other value is treated as a socket host, with the port read from
	 * ius_server_port.
	 */
	private InterfaceRegister getInterfaceRegister() {
		InterfaceRegister register = new InterfaceRegister();
		//获取基础平台地址   ius网关服务地址
		String reqUrl = ConfigUtil.getInstance().findValueByKey("ius_server_url");
		String infoUrl = reqUrl+"/net/service/doService.action";
		if(StrUtil.isNull(reqUrl)) {
			return PortalPubFactory.getInstance().getRpcInfo("net");
		}else if(reqUrl.startsWith("https:")) {
			register.setCallType("https");
			register.setAddress(infoUrl);
		}else if(reqUrl.startsWith("http:")) {
			register.setCallType("http");
			register.setAddress(infoUrl);
		}else {
			String port = ConfigUtil.getInstance().findValueByKey("ius_server_port");
			register.setAddress(reqUrl);
			register.setPort(port);
			register.setCallType("socket");
		}
		return register;
	}
}

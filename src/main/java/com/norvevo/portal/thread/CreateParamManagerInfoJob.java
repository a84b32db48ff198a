/*
 * Sends one RPC call through the ius gateway, asking the service named by getBeanId("") to run the
 * ius_param dynamic SQL against the plateform data source. run makes this call on the scheduler
 * under a static flag, so an overlapping run skips it. initParamManagerInfo, reached through the
 * lazy getInstance singleton, makes the same request directly without checking the flag.
 */
package com.norvevo.portal.thread;

import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 预加载常用参数配置
 * @ClassName: CreateParamManagerInfoJob.java
 *
 */
public class CreateParamManagerInfoJob implements ISchedulerJob{
	private Logger log = LoggerFactory.getLogger(CreateParamManagerInfoJob.class);
	
	/**
	 * Cleared while initCache runs so that an overlapping scheduled run skips, and set again in
	 * the finally block of the run that cleared it.
	 */
	private static transient boolean CreateParamManagerInfoTaskMark = true;
	
	private static CreateParamManagerInfoJob instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CreateParamManagerInfoJob getInstance() {
		if (null == instance) {
			instance = new CreateParamManagerInfoJob();
		}
		return instance;
	}
	/**
	 * 加载参数到缓存
	 */
	public void initParamManagerInfo(){
		initCache();
	}
	
	
	@Override
	public void run() {
		boolean started = false;
		try {
			if (CreateParamManagerInfoTaskMark) {
				CreateParamManagerInfoTaskMark = false;
				started = true;
				initCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (started) {
				CreateParamManagerInfoTaskMark = true;
			}
		}
	}
	
	/**
	 * 获取参数
	 */
	private void initCache(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("modelTypes", "u_sysParamManager");
		param.put("resultType", "processSql");
		param.put("sqlKeyId", "ius_param");
		param.put("beforMethodKey", "ius_param");
		param.put("datasource", "plateform");
		param.put("sysPass", ConfigUtil.getInstance().interfacePass());
		String tableName = PortalPubFactory.getInstance().getBeanId("");
		// The returned ResultEntity is discarded, so only an exception reaches run's catch block.
		LoadRpcService.service().doServiceClient(tableName, "dymicSql", param, PortalPubFactory.getInstance().getRpcInfo("ius"));
	}
	
}

/*
 * Scheduled job that sends one RPC to aiemesService's dymicSql with sqlKeyId aie016, routed by the
 * "ius" RPC info; the response is not used. A static flag shared by all instances makes a run that
 * starts while another is in progress do nothing. finally resets the flag even when the call
 * throws.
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
 * MES自动任务，调用aiemesService执行aie016
 */
public class MesAutoTaskSchedulderJob implements ISchedulerJob {
	
	private Logger log=LoggerFactory.getLogger(MesAutoTaskSchedulderJob.class);
	
	private static transient boolean MesAutoTaskMark = true;
	public MesAutoTaskSchedulderJob() {
		
	}
	
	@Override
	public void run() {
		if (MesAutoTaskMark){
			try {
				MesAutoTaskMark = false;
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("modelTypes", "s_sysParamManager");
				param.put("resultType", "processSql");
				param.put("sqlKeyId", "aie016");
				param.put("sysPass", ConfigUtil.getInstance().interfacePass());
				param.put("beforMethodKey","aie016");
				LoadRpcService.service().doServiceClient("aiemesService", "dymicSql", param,
						PortalPubFactory.getInstance().getRpcInfo("ius"));
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				MesAutoTaskMark=true;
			}
		}
	}
}

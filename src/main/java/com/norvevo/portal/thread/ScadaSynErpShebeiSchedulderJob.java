/*
 * Scheduled job that triggers the aie018 stored procedure on the aiemesService RPC bean and skips
 * a run while the previous one is still in progress.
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
 * @descript 设备同步
 */
public class ScadaSynErpShebeiSchedulderJob implements ISchedulerJob {
    private Logger log = LoggerFactory.getLogger(ScadaSynErpShebeiSchedulderJob.class);

    /**
     * Static, so every instance shares it. It is cleared when a run starts and restored in
     * finally, even after an exception; a run that finds it false returns at once.
     */
    private static transient boolean ScadaSynErpShebeiTaskMark = true;


    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (ScadaSynErpShebeiTaskMark) {
            try {
                ScadaSynErpShebeiTaskMark = false;
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("modelTypes", "s_sysParamManager");
                param.put("resultType", "processSql");
                param.put("sqlKeyId", "aie018");
                param.put("sysPass", ConfigUtil.getInstance().interfacePass());
                param.put("beforMethodKey", "aie018");
                // The literal name aiemesService is passed as the bean id as it stands. The result
                // is dropped, and failures are caught so that an exception does not stop the
                // scheduled executor from repeating the job.
                LoadRpcService.service().doServiceClient("aiemesService", "dymicSql", param,
                        PortalPubFactory.getInstance().getRpcInfo("ius"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ScadaSynErpShebeiTaskMark = true;
            }
        }
    }

}

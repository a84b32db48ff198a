/*
 * Scheduled job that triggers the aie013 stored procedure through the bean id resolved for
 * aiemesService and skips a run while an earlier one has not finished.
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
public class ShebeiDockSchedulderJob implements ISchedulerJob {
    private Logger log = LoggerFactory.getLogger(ShebeiDockSchedulderJob.class);

    /**
     * Static, so every instance shares it. It is cleared when a run starts and restored in
     * finally, even after an exception; a run that finds it false returns at once.
     */
    private static transient boolean ShebeiDockTaskMark = true;


    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (ShebeiDockTaskMark) {
            try {
                ShebeiDockTaskMark = false;
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("modelTypes", "s_sysParamManager");
                param.put("resultType", "processSql");
                param.put("sqlKeyId", "aie013");
                param.put("sysPass", ConfigUtil.getInstance().interfacePass());
                param.put("beforMethodKey", "aie013");
                // Only the side effect of the call matters, so its result is dropped. Failures are
                // caught so that an exception does not stop the scheduled executor from repeating
                // the job.
                LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(
                        "aiemesService"), "dymicSql", param,
                        PortalPubFactory.getInstance().getRpcInfo("ius"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ShebeiDockTaskMark = true;
            }
        }
    }

}

/*
 * Scheduled test job that only logs a completion message on each run, guarded by a static flag
 * that is cleared during the run and restored in finally.
 */
package com.norvevo.portal.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 测试用job
 *
 */
public class TestSchedulderJob implements ISchedulerJob {

    private Logger log = LoggerFactory.getLogger(TestSchedulderJob.class);

    private static transient boolean TestTaskMark = true;

    @Override
    public void run() {
        if (TestTaskMark) {
            try {
                TestTaskMark = false;
                //测试定时器服务
                log.info("定时器执行完成！！！！");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TestTaskMark = true;
            }
        }
    }

}

/*
 * Scheduler job whose run is empty, so each scheduled run does no work.
 */
package com.norvevo.portal.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtrSessionSchedulerJob implements ISchedulerJob {

    private Logger log = LoggerFactory.getLogger(UtrSessionSchedulerJob.class);

    @Override
    public void run() {
    }

}

/*
 * Keeps named JobConfig entries and runs them on a shared two-thread scheduled pool. Jobs are
 * registered with setThreadMap, then started with startBykey, which schedules a job only when it
 * is registered and not yet open; checkJob returns true when a key has no entry yet. newInstance
 * creates one instance lazily and returns it on every later call.
 */
package com.norvevo.portal.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程调度 统一管理
 *
 */
public class ThreadScheduler {

    // 调度器
    private ScheduledExecutorService scheduExec;
    private static ThreadScheduler instance;
    private Map<String, JobConfig> threadMap = new HashMap<String, JobConfig>();

    private ThreadScheduler() {
        scheduExec = Executors.newScheduledThreadPool(2);
    }

    public static ThreadScheduler newInstance() {
        if (null == instance) {
            instance = new ThreadScheduler();
        }
        return instance;
    }

    public void startBykey(String key) {
        JobConfig job = threadMap.get(key);
        if (null != job && !job.isOpen()) {
            startTask(job);
            threadMap.put(key, job);
        }
    }

    public boolean checkJob(String key) {
        JobConfig job = threadMap.get(key);
        if (null != job) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开始定时器
     */
    private void startTask(JobConfig job) {
        // The first run starts at once and later runs repeat every sleepInterval milliseconds;
        // setOpen(true) makes a later startBykey for the same key skip this job.
        scheduExec.scheduleAtFixedRate(job.getJob(), 0, job.getSleepInterval(), TimeUnit.MILLISECONDS);
        job.setOpen(true);
    }

    /**
     * 添加定时器程序
     *
     * @param key
     * @param value
     */
    public void setThreadMap(String key, JobConfig value) {
        this.threadMap.put(key, value);
    }

}

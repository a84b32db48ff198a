/*
 * Mutable holder for one scheduled job's settings: the ISchedulerJob to run, a sleep interval that
 * defaults to 1000, and isDay and isOpen flags that start false. Nothing in it acts on these
 * values; they are only read and written through the getters and setters.
 */
package com.norvevo.portal.thread;

/**
 * 调度任务
 *
 */
public class JobConfig {

    private long sleepInterval = 1000L;

    private boolean isDay = false;

    private ISchedulerJob job;

    private boolean isOpen = false;

    public JobConfig() {

    }
    public long getSleepInterval() {
        return sleepInterval;
    }
    public void setSleepInterval(long sleepInterval) {
        this.sleepInterval = sleepInterval;
    }
    public boolean isDay() {
        return isDay;
    }
    public void setDay(boolean isDay) {
        this.isDay = isDay;
    }

    public ISchedulerJob getJob() {
        return job;
    }

    public void setJob(ISchedulerJob job) {
        this.job = job;
    }
    public boolean isOpen() {
        return isOpen;
    }
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
    
}

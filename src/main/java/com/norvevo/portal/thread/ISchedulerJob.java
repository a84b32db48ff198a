package com.norvevo.portal.thread;

/**
 * 动态任务接口 
 */
public interface ISchedulerJob extends Runnable {
	
}

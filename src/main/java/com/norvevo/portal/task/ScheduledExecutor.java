/*
 * Runs configured timer tasks on one shared pool of three scheduler threads and keeps one
 * ScheduledFuture per task key in threadMap so each task can later be cancelled. Task lists come
 * either from XmlReader.readerConfig, cached in tasks, or, for the sysName/ip methods, from
 * XmlReader.readerDatabase on each call. startTask turns a task's hour, minute and second into a
 * fixed-rate schedule and sets its openStart flag. The sysName/ip methods also report each start
 * or stop to the remote "taskTimerAction" RPC service and read single tasks back from it.
 * stopTasks replaces the executor, so later starts go to a fresh pool.
 */
package com.norvevo.portal.task;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.StrUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledExecutor {
	
	protected Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Set by init and cleared by destroy, so newInstance builds a new object after destroy.
	 */
	private static ScheduledExecutor instance;
	/**
	 * Pool size used both by init and by stopTasks when it rebuilds the executor.
	 */
	private int poolNum = 3; // 线程数
	private ScheduledExecutorService scheduExec;
	/**
	 * Filled lazily by getTasks() from readerConfig and emptied by stopTasks, which forces a
	 * reread on the next call.
	 */
	private List<TaskEntity> tasks;
	ExecutorService service = Executors.newFixedThreadPool(1);
	// 已启动任务的记录
	private Map<String, ScheduledFuture> threadMap = new HashMap<String, ScheduledFuture>();
	private CacheManager cache = LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
	// file 或其他启动方式
	private String startWay = "file";
	
	public ExecutorService getService() {
		return service;
	}

	private ScheduledExecutor() {
		init();
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the constructor runs init to
	 * build the pool.
	 */
	public static synchronized ScheduledExecutor newInstance() {
		if (null == instance) {
			instance = new ScheduledExecutor();
		}
		return instance;
	}
	
	
	/**
	 * 程序启动，立即启动所有尚未启动的任务
	 */
	public void start() {
		List<TaskEntity> tasks = getTasks();
		if(StrUtil.isEmpty(tasks)){
			return;
		}
		for (TaskEntity task : tasks) {
			 // startTask repeats this openStart check, so a task is never scheduled twice.
			 if(!task.isOpenStart()){
				 startTask(task);
			 }
		}
	}
	
	/**
	 * 程序启动，只启动状态为1的任务
	 */
	public void initStart() {
		List<TaskEntity> tasks = getTasks();
		if(StrUtil.isEmpty(tasks)){
			return;
		}
		for (TaskEntity task : tasks) {
			// Tasks already running are skipped inside startTask, so calling this again does not
			// duplicate schedules.
			if(task.getTaskStatus()==1){
				startTask(task);
			}
		}
	}
	
	/**
	 * 根据taskKey启动定时任务 
	 */
	public void start(String key) {
		List<TaskEntity> tasks = getTasks();
		if(StrUtil.isEmpty(tasks)){
			return;
		}
		for (TaskEntity task : tasks) {
			// Keys match case-insensitively and the loop stops at the first match.
			if(task.getTaskKey().equalsIgnoreCase(key)){
				log.info("定时任务对象："+JSONObject.fromObject(task));
				startTask(task);
				break;
			}
		}
	}
	

	/**
	 * Interval type 1 runs daily at hour:minute:second; any other type repeats every
	 * hour+minute+second from now. Example: type 1, time 02:30:00, now 03:00 gives getTimeMillis
	 * -1800000, so initDelay is 86400000-1800000 = 84600000 (23.5 h). Type 2 with minute 5 gives
	 * period 300000 and initDelay 0, so it runs immediately. A period of 0 makes
	 * scheduleAtFixedRate throw IllegalArgumentException.
	 */
	private void startTask(TaskEntity task){
		long period = 0;
		// 86400000 still fits in an int, so this product does not overflow.
		long oneDay = 1000 * 3600 * 24;
		long initDelay = 0;
		
		if (task.getIntervalType() == 1L) {
			 // Each part goes through noZero(..., 2, "l") to build the hh:mm:ss string that
			 // getTimeMillis parses.
			 String time = XmlReader.newInstance().noZero(task.getHour() + "", 2 , "l") + ":";
			 time += XmlReader.newInstance().noZero(task.getMinute() + "", 2 , "l") + ":";
			 time += XmlReader.newInstance().noZero(task.getSecond() + "", 2 , "l");
			 initDelay = getTimeMillis(time);
			 // A time already passed today, or a 0 from a failed parse, moves the first run into
			 // the next day.
			 initDelay = initDelay > 0 ? initDelay : oneDay + initDelay;
			 period = oneDay;
		} else {
			long hour = task.getHour() * 60L * 60L * 1000L;
			long minute = task.getMinute() * 60L * 1000L;
			long second = task.getSecond() * 1000L;
			period = hour + minute + second;
		}
		
		if (!task.isOpenStart()) {
			Runnable runnable = null;
			//本地执行或者远程执行
			if("remote".equalsIgnoreCase(task.getTaskType())){
				runnable = new TaskRemoteRunnable(task);
			}else{
				runnable = new TaskRunnable(task);
			}
			ScheduledFuture sf = scheduExec.scheduleAtFixedRate(runnable, initDelay, period, TimeUnit.MILLISECONDS);
			// A later put for the same key replaces the stored future.
			threadMap.put(task.getTaskKey(), sf);
			task.setOpenStart(true);
		}
	}

	/**
	 * The threadMap lookup is case-sensitive, but every cached task whose key matches
	 * case-insensitively gets openStart cleared. Nothing happens if no future is stored for the
	 * key.
	 */
	public void stopTaskByKey(String key) {
		ScheduledFuture sf = threadMap.get(key);
		if (null != sf) {
			// true interrupts a run that is in progress.
			sf.cancel(true);
			threadMap.remove(key);
			for (TaskEntity task : tasks) {
				 if(task.getTaskKey().equalsIgnoreCase(key)){
					 log.info("定时任务对象："+JSONObject.fromObject(task));
					 task.setOpenStart(false);
				 }
			}
		}
	}

	/**
	 * 根据参数时间(hh:mm:ss)计算与当前时间相差的毫秒数 **/
	private long getTimeMillis(String time) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
			Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);
			return curDate.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public List<TaskEntity> getTasks() {
		if(StrUtil.isEmpty(tasks)){
			tasks = XmlReader.newInstance().readerConfig();
		}
		return tasks;
	}

	public void init() {
		// The instance is assigned here as well, so a direct call to init makes this object the
		// singleton.
		instance = this;
		scheduExec = new java.util.concurrent.ScheduledThreadPoolExecutor(poolNum);
	}

	public void destroy() {
		// With the default policy, shutdown also stops the periodic tasks from running again.
		scheduExec.shutdown();
		scheduExec = null;
		instance = null;
	}

	/**
	 * Clears the cached list and the futures, then builds a new pool. The old pool's periodic
	 * tasks stop through shutdown, not through cancel.
	 */
	public void stopTasks(){
		scheduExec.shutdown();
		if (!StrUtil.isEmpty(tasks)) {
			tasks.clear();
		}
		threadMap.clear();
		scheduExec = null;
		scheduExec = new java.util.concurrent.ScheduledThreadPoolExecutor(poolNum);
	}
	
	public String getStartWay() {
		return startWay;
	}
	public void setStartWay(String startWay) {
		this.startWay = startWay;
	}
	public void startBySysName(String sysName,String ip){
		List<TaskEntity> list = getTasks(sysName);
		if (StrUtil.isEmpty(list)) {
			return;
		}
		// The sysName methods act only when startWay is not "file"; tasks come from the database
		// on every call, not from the cached list.
		if(!startWay.equalsIgnoreCase("file")){
			// Only tasks whose serverIp equals ip exactly are started, and each start is reported
			// through setCacheTask.
			for (TaskEntity task : list) {
				if (!task.isOpenStart() && ip.equals(task.getServerIp())) {
					if(!task.isOpenStart()){
						startTask(task);
						setCacheTask(task.getTaskKey(),task);
					}
				}
			}
		}
	}
	
	
	/**
	 * 程序启动，只启动本机ip下状态为1的任务
	 * @param sysName
	 * @param ip
	 */
	public void initStart(String sysName,String ip) {
		List<TaskEntity> list = getTasks(sysName);
		if (StrUtil.isEmpty(list)) {
			return;
		}
		if(!startWay.equalsIgnoreCase("file")){
			for (TaskEntity task : list) {
				// Unlike startBySysName, this also requires status 1.
				if (task.getTaskStatus() == 1 && ip.equals(task.getServerIp())) {
					if(!task.isOpenStart()){
						startTask(task);
						setCacheTask(task.getTaskKey(),task);
					}
				}
			}
		}
	}
	
	
	/**
	 * 根据taskKey启动定时任务
	 */
	public void start(String sysName,String key,String ip) {
		if(!startWay.equalsIgnoreCase("file")){
			// The task comes from the RPC service, not from a local list. It starts only if
			// sysName matches case-insensitively and ip matches exactly.
			TaskEntity task = getRpcResultInfo(key);
			if (null != task) {
				log.info("定时任务对象："+JSONObject.fromObject(task));
				if(!task.isOpenStart()){
					if(task.getSysName().equalsIgnoreCase(sysName)&&ip.equals(task.getServerIp())){
						startTask(task);
						setCacheTask(task.getTaskKey(),task);
					}else{
						log.error("定时任务无法启动：参数与远程数据库内的sysName或serverIp配置不对！");
					}
				}
			}
		}
		
	}
	
	/**
	 * 根据taskKey，停止定时任务
	 * */
	public void stopTaskByKey(String sysName,String key,String ip) {
		// The local future is cancelled before any check. The remote copy is then marked stopped
		// only if it is open and matches sysName and ip.
		ScheduledFuture sf = threadMap.get(key);
		if (null != sf) {
			sf.cancel(true);
			threadMap.remove(key);
			if(!startWay.equalsIgnoreCase("file")){
				TaskEntity task = getRpcResultInfo(key);
				if (null != task) {
					 log.info("定时任务对象："+JSONObject.fromObject(task));
					 if(task.isOpenStart()){
						 if(task.getSysName().equalsIgnoreCase(sysName)&&ip.equals(task.getServerIp())){
							 task.setOpenStart(false);
							 setCacheTask(task.getTaskKey(),task);
						 }else{
							 log.error("定时任务无法启动：参数与远程数据库内的sysName或serverIp配置不对！");
						 }
					 }
				}
			}
		}
	}
	
	
	/**
	 * 根据项目名，停止所有的定时任务
	 * */
	public void stopTasks(String sysName,String ip) {
		List<TaskEntity> list = getTasks(sysName);
		if(StrUtil.isEmpty(list)){
			return ;
		}
		if(!startWay.equalsIgnoreCase("file")){
			// Each task of this system that has a live future is cancelled and reported as
			// stopped.
			for (TaskEntity task : list) {
				ScheduledFuture sf = threadMap.get(task.getTaskKey());
				if (null != sf) {
					sf.cancel(true);
					threadMap.remove(task.getTaskKey());
					task.setOpenStart(false);
					setCacheTask(task.getTaskKey(),task);
				}
			}
		}
	}
	
	/**
	 * 通过rpc服务同步定时任务的启停状态
	 * @param key
	 * @param task
	 */
	private void setCacheTask(String key,TaskEntity task){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "startOrStop");
		// Sends the task's current openStart value; the RPC result is not read.
		params.put("openStatus", task.isOpenStart());
		params.put("taskKey", key);
		LoadRpcService.service().doServiceClient("rpcService", "taskTimerAction", params, PortalPubFactory.getInstance().getRpcInfo("rpc"));
	}
	
	
	
	/**
	 * 按系统名读取定时任务
	 */
	private List<TaskEntity> getTasks(String sysName) {
		List<TaskEntity> list = null;
		// Serializes readerDatabase calls on this executor's monitor.
		synchronized (this) {
			list = XmlReader.newInstance().readerDatabase(sysName);
		}
		return list;
	}
	
	
	/**
	 * 从远程服务器读取最新的定时任务数据
	 * @param taskKey
	 * @return
	 */
	private TaskEntity getRpcResultInfo(String taskKey){
		//从rpc服务器上读取最新的定时任务
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "info");
		params.put("taskKey", taskKey);
		ResultEntity entity = LoadRpcService.service().doServiceClient("rpcService", "taskTimerAction", params, PortalPubFactory.getInstance().getRpcInfo("rpc"));
		// Gives null when the RPC result carries no entity; otherwise the entity is cast to
		// TaskEntity.
		if(null !=entity.getEntity()){
			return (TaskEntity)entity.getEntity();
		}else{
			return null;
		}
	}
	
}

/*
 * Runs a task by RPC call. On each tick it checks the current hour against the task's start/end
 * window and, inside it, calls the task's class and method over a socket to 127.0.0.1. The call
 * carries the task's JSON parameters plus the interface password and local IP. Errors are logged
 * and swallowed, so scheduleAtFixedRate keeps repeating the task.
 */
package com.norvevo.portal.task;

import com.alibaba.fastjson.JSON;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRemoteRunnable implements Runnable {

	 	
	    private TaskEntity task;
		private Logger log = LoggerFactory.getLogger("taskServer");
		InterfaceRegister register;
		
		public TaskRemoteRunnable(){
			
		}
		
		public TaskRemoteRunnable(TaskEntity task){
			this.task = task;
			register = new InterfaceRegister();
			register.setAddress("127.0.0.1");
			register.setCallType("socket");
		}

		@Override
		public void run() {
			try {
				int hour = Calendar.getInstance().getTime().getHours();
				boolean flag = false;
				// Both 0 means always; start 0 means up to end; both set means start to end
				// inclusive. Example: 8 to 18 runs from 08:00 through 18:59. Start set with end 0
				// never runs.
				if (0 == task.getStartTime() && 0 == task.getEndTime()) {
					flag = true;
				} else if (0 == task.getStartTime() && 0 < task.getEndTime()) {
					flag = hour <= task.getEndTime();
				} else if (0 < task.getStartTime() && 0 < task.getEndTime()) {
					flag = task.getStartTime() <= hour && hour <= task.getEndTime();
				}
				if(flag){
					Map<String,Object> params = new HashMap<String,Object>();
					if(StrUtil.isNotNull(task.getParamStr())){
						 // paramStr must be a JSON object. sysPass and Client-IP are put
						 // afterwards, so they override keys of the same name.
						 params.putAll(JSON.parseObject(task.getParamStr()));
					}
					params.put("sysPass", ConfigUtil.getInstance().interfacePass());
					params.put("Client-IP",OsUtils.getLocalIp());
					LoadRpcService.service().doServiceClient(task.getClassName(), task.getMethodName(),params,register);
				}
			} catch (Exception e) {
				log.error("定时任务执行(" + task.getClassName() + ":"+task.getMethodName()+")出错：" + e.getMessage());
			}
		}

}

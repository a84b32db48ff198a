/*
 * Runs a task locally in the same start/end hour window as the remote runner. It loads className
 * by reflection, builds it with its no-arg constructor and invokes its public no-arg run method.
 * Exceptions are printed and swallowed, so the fixed-rate schedule keeps going.
 */
package com.norvevo.portal.task;

import com.norvevo.database.model.TaskEntity;
import com.norvevo.tools.StrUtil;

import java.lang.reflect.Method;
import java.util.Calendar;

public class TaskRunnable implements Runnable {

		
		  	private TaskEntity task;

			public TaskRunnable(){
				
			}
			
			public TaskRunnable(TaskEntity task){
				this.task = task;
			}

			@Override
			@SuppressWarnings("unused")
			public void run() {
				try {
					int hour = Calendar.getInstance().getTime().getHours();
					boolean flag = false;
					if (0 == task.getStartTime() && 0 == task.getEndTime()) {
						flag = true;
					} else if (0 == task.getStartTime() && 0 < task.getEndTime()) {
						flag = hour <= task.getEndTime();
					} else if (0 < task.getStartTime() && 0 < task.getEndTime()) {
						flag = task.getStartTime() <= hour && hour <= task.getEndTime();
					}

					if(flag){
						// The class needs a no-arg constructor and a public run() with no
						// parameters; otherwise the exception is printed and this tick is skipped.
						Class<?> classType = Class.forName(task.getClassName());
						Method runMethod = classType.getMethod("run");
						Object obj = runMethod.invoke(classType.newInstance());
						if (StrUtil.isEmpty(obj)) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

package com.norvevo.portal.contorller.flow;

import java.io.Serializable;

/**
 * 流程待办及历史任务信息
 *
 */
public class FlowVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String taskId;
	/** 任务名称 */
	private String taskName;
	/** 表单ID */
	private String formId;
	/** 表单信息 */
	private String formInfo;
	/** 表单名称 */
	private String formName;
	/** 表单类型 */
	private String formType;
	/** 创建时间 */
	private String createTime;
	/** 表单地址（历史记录中为节点名称） */
	private String formResourceUrl;
	/** 流程实例ID */
	private String processInstanceId;
	/** 流程ID */
	private String proId;
	/** 流程编号 */
	private String proNo;
	/** 流程名称 */
	private String proName;
	/** 办理人 */
	private String assignee;
	/** 结束时间 */
	private String endTime;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormInfo() {
		return formInfo;
	}

	public void setFormInfo(String formInfo) {
		this.formInfo = formInfo;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFormResourceUrl() {
		return formResourceUrl;
	}

	public void setFormResourceUrl(String formResourceUrl) {
		this.formResourceUrl = formResourceUrl;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getProNo() {
		return proNo;
	}

	public void setProNo(String proNo) {
		this.proNo = proNo;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

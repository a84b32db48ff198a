package com.norvevo.info.entity;

import java.io.Serializable;

/**
 * Stand-in for the information service's sort table record.
 */
public class PubSortInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sortId;
	private String sortCode;
	private String sortName;
	private String objName;
	private String sysName;

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}
}

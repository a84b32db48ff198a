package com.norvevo.uct.common.entity;

import java.io.Serializable;

/**
 * Stand-in for the user centre's department record.
 */
public class Dept implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deptId;
	private String deptEname;
	private String deptCname;
	private String orgId;
	private String fatherId;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptEname() {
		return deptEname;
	}

	public void setDeptEname(String deptEname) {
		this.deptEname = deptEname;
	}

	public String getDeptCname() {
		return deptCname;
	}

	public void setDeptCname(String deptCname) {
		this.deptCname = deptCname;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}

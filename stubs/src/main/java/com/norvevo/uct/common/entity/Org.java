package com.norvevo.uct.common.entity;

import java.io.Serializable;

/**
 * Stand-in for the user centre's organisation record.
 */
public class Org implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orgId;
	private String orgEname;
	private String orgCname;
	private String fatherId;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getOrgCname() {
		return orgCname;
	}

	public void setOrgCname(String orgCname) {
		this.orgCname = orgCname;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}

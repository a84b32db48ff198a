package com.norvevo.uct.common.entity;

import java.io.Serializable;

/**
 * Stand-in for the user centre's permission (act) record.
 */
public class Act implements Serializable {
	private static final long serialVersionUID = 1L;
	private String actId;
	private String actEname;
	private String actCname;
	private String fatherId;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActEname() {
		return actEname;
	}

	public void setActEname(String actEname) {
		this.actEname = actEname;
	}

	public String getActCname() {
		return actCname;
	}

	public void setActCname(String actCname) {
		this.actCname = actCname;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}

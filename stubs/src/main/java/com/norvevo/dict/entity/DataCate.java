package com.norvevo.dict.entity;

import java.io.Serializable;

/**
 * Stand-in for the dictionary service's category record.
 */
public class DataCate implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cateId;
	private String cateEname;
	private String cateCname;
	private String cateRemark;
	private String viewType;
	private String sysEname;

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateEname() {
		return cateEname;
	}

	public void setCateEname(String cateEname) {
		this.cateEname = cateEname;
	}

	public String getCateCname() {
		return cateCname;
	}

	public void setCateCname(String cateCname) {
		this.cateCname = cateCname;
	}

	public String getCateRemark() {
		return cateRemark;
	}

	public void setCateRemark(String cateRemark) {
		this.cateRemark = cateRemark;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}
}

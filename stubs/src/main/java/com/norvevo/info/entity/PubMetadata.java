package com.norvevo.info.entity;

import java.io.Serializable;

/**
 * Stand-in for the information service's column (metadata) record.
 */
public class PubMetadata implements Serializable {
	private static final long serialVersionUID = 1L;
	private String metadataId;
	private String sortId;
	private String dataAttr;
	private String dataRestrict;
	private String dataType;
	private String dataLength;
	private String dataName;

	public String getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(String metadataId) {
		this.metadataId = metadataId;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getDataAttr() {
		return dataAttr;
	}

	public void setDataAttr(String dataAttr) {
		this.dataAttr = dataAttr;
	}

	public String getDataRestrict() {
		return dataRestrict;
	}

	public void setDataRestrict(String dataRestrict) {
		this.dataRestrict = dataRestrict;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataLength() {
		return dataLength;
	}

	public void setDataLength(String dataLength) {
		this.dataLength = dataLength;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
}

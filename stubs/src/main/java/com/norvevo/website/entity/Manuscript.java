package com.norvevo.website.entity;

import java.io.Serializable;

/**
 * Stand-in for the content service's manuscript record.
 */
public class Manuscript implements Serializable {
	private static final long serialVersionUID = 1L;
	private String manuscriptId;
	private String channelId;
	private String title;
	private String url;
	private String type;
	private String status;
	private String manuscriptContent;

	public String getManuscriptId() {
		return manuscriptId;
	}

	public void setManuscriptId(String manuscriptId) {
		this.manuscriptId = manuscriptId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getManuscriptContent() {
		return manuscriptContent;
	}

	public void setManuscriptContent(String manuscriptContent) {
		this.manuscriptContent = manuscriptContent;
	}
}

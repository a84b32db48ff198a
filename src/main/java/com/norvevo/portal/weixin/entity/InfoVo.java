/*
 * Plain bean for one article of a news reply. Its title, description, picture address and link
 * correspond to the four values WxSendNewsMsg.addItem takes.
 */
package com.norvevo.portal.weixin.entity;

/**
 * 图文消息的一条信息
 */
public class InfoVo {
	private String title;
	private String description;
	private String infoPic;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInfoPic() {
		return infoPic;
	}

	public void setInfoPic(String infoPic) {
		this.infoPic = infoPic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

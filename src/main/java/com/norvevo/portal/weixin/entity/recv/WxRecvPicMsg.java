/*
 * Picture message: the common fields plus a picture address and media id, both fixed at
 * construction.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 图片消息
 */
public class WxRecvPicMsg extends WxRecvMsg {
	private String picUrl;
	private String mediaId;

	public WxRecvPicMsg(WxRecvMsg msg, String picUrl, String mediaId) {
		super(msg);
		this.picUrl = picUrl;
		this.mediaId = mediaId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getMediaId() {
		return mediaId;
	}
}

/*
 * Video message: the common fields plus a media id and a thumbnail media id, set only by the
 * constructor.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 视频消息
 */
public class WxRecvVideoMsg extends WxRecvMsg {
	private String mediaId;
	private String thumbMediaId;

	public WxRecvVideoMsg(WxRecvMsg msg, String mediaId, String thumbMediaId) {
		super(msg);
		this.mediaId = mediaId;
		this.thumbMediaId = thumbMediaId;
	}
}

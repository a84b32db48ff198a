/*
 * Voice message: the common fields plus a media id and a format, set only by the constructor.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 语音消息（音乐消息同用）
 */
public class WxRecvVoiceMsg extends WxRecvMsg {
	private String mediaId;
	private String format;

	public WxRecvVoiceMsg(WxRecvMsg msg, String mediaId, String format) {
		super(msg);
		this.mediaId = mediaId;
		this.format = format;
	}
}

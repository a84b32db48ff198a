package com.norvevo.portal.weixin.core.manager;

import com.norvevo.portal.common.util.EnumUtil;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;

/**
 * Builds the reply for one received message. resMsg picks the branch an implementation takes.
 */
public interface ResMsgManager {
	/**
	 * 消息执行接口
	 * @param resMsg 接收请求消息类型
	 * @param wxRecvMsg 请求消息
	 */
	WxSendMsg execute(EnumUtil.ResMsgEnum resMsg,WxRecvMsg wxRecvMsg);
}

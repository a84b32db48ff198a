/*
 * Handles non-text messages. A picture message has its media id and sender passed to getMedia, and
 * the sender gets a text reply saying whether the upload worked. Any other message type yields
 * null.
 */
package com.norvevo.portal.weixin.service;

import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvPicMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;
import com.norvevo.tools.StrUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherServiceImpl extends AbstractService {
	private Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public Object execute(BaseVo vo) throws Exception {
		WxRecvMsg wxRecvMsg = vo.getWxRecvMsg();
		WxSendMsg sendMsg = null;
		if(wxRecvMsg instanceof WxRecvPicMsg){
			sendMsg = sendRecvPicMsg(wxRecvMsg);
		}
		return sendMsg;
	}
	private WxSendMsg sendRecvPicMsg(WxRecvMsg wxRecvMsg){
		
		WxRecvPicMsg picMsg = (WxRecvPicMsg) wxRecvMsg;
		WxSendMsg sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
		String picUrl = picMsg.getPicUrl();
		String mediaId = picMsg.getMediaId();
		picMsg.setMsgType("images");
		log.info("image===="+picUrl+"|"+mediaId);
		Map<String,String> map = LoadService.getInstance().getTools().getMedia(mediaId, picMsg.getFromUser());
		log.info("上传结果===="+map);
		String content ="资料上传失败";
		// Success is judged only by a non-empty floderName entry in the map that getMedia returns;
		// any other result keeps the failure text.
		if(StrUtil.isNotNull(map.get("floderName"))){
			content ="资料上传成功";
		}
		return new WxSendTextMsg(sendMsg,content);
	}
}

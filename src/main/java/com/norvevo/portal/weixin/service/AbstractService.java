/*
 * Shared helpers for the reply services: they turn a list of InfoVo items into a news reply, or
 * into a single notice item when the list is empty, and they fill one InfoVo from configuration
 * keys derived from a base key. The news and text services call getInfoVoFromProp first, then
 * getInfos on a reply built from the received message.
 */
package com.norvevo.portal.weixin.service;

import com.norvevo.cache.util.Validator;
import com.norvevo.portal.weixin.core.common.BaseService;
import com.norvevo.portal.weixin.entity.InfoVo;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendNewsMsg;
import com.norvevo.tools.ConfigUtil;

import java.util.List;

public abstract class AbstractService implements BaseService{

	/**
	 * 把InfoVo列表转化成WxSendNewsMsg对象
	 * @param list	InfoVo对象列表
	 * @param sendMsg	回复消息的基础对象
	 * @return	WxSendNewsMsg对象
	 * @throws Exception 
	 */
	protected WxSendMsg getInfos(List<InfoVo> list,WxSendMsg sendMsg) throws Exception {
		// An empty list still yields a news reply, carrying one fixed notice item instead of
		// content.
		if (Validator.isEmpty(list)) {
			return getWxSendMsg(sendMsg,"请您稍后关注，版本更新中...");
		}
		WxSendNewsMsg news  = new WxSendNewsMsg(sendMsg);
		for(int i=0;i<list.size();i++){
			InfoVo vo = list.get(i);
			// Items keep list order, and each one maps title, description, picture and link
			// straight across.
			news.addItem(vo.getTitle(), vo.getDescription(), vo.getInfoPic(),
					vo.getUrl());
		}
		return news;
	}
	
	protected WxSendMsg getWxSendMsg(WxSendMsg sendMsg,String str){
		WxSendNewsMsg news  = new WxSendNewsMsg(sendMsg);
		news.addItem("信息提示", str, "","");
		return news;
	}
	protected InfoVo getInfoVoFromProp(String key) throws Exception{
		String text = ConfigUtil.getInstance().findValueByKey(key);
		if ("".equals(text) || text == null) {
			text = "请您稍后关注，版本更新中...";
		}
		InfoVo news = new InfoVo();
		// Config values are re-encoded as ISO-8859-1 bytes and decoded as UTF-8, so text read byte
		// for byte as Latin-1 comes back as its UTF-8 characters; a missing title_ key gives an
		// empty title.
		news.setTitle(new String(Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("title_"+key),"").getBytes("iso8859-1"),"utf-8"));
		news.setDescription(new String(text.getBytes("iso8859-1"),"utf-8"));
		String pic = Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("pic_"+key),"");
		// Relative picture paths get the web_http value put in front, e.g. pic_help = img/a.png
		// becomes web_http followed by img/a.png; values starting with http are kept as they are.
		if(!Validator.isEmpty(pic) && !pic.startsWith("http") ){
			pic = ConfigUtil.getInstance().findValueByKey("web_http")+pic;
		}
		news.setInfoPic(pic);
		news.setUrl(Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("url_"+key),""));
		return news;
	}
}

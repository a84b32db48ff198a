/*
 * Holds two shared lookup tables keyed by message-type strings: one maps received message types to
 * the parser that turns an XML document into a WxRecvMsg, the other maps reply keys to the
 * ResMsgManager that builds the answer. Both tables are static and are filled by the private
 * constructor, which getInstance runs once under its lock. After that, callers look entries up by
 * key and may add new ones but cannot replace existing ones. A CoreService is created on first
 * request and then reused.
 */
package com.norvevo.portal.weixin.core.manager;

import com.norvevo.portal.weixin.core.common.CoreService;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvEventMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvGeoMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvLinkMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvPicMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvTextMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvVideoMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.parser.WxRecvVoiceMsgParser;
import com.norvevo.portal.weixin.core.manager.impl.send.EventMsgManagerImpl;
import com.norvevo.portal.weixin.core.manager.impl.send.OrtherMsgManagerImpl;
import com.norvevo.portal.weixin.core.manager.impl.send.PicMsgManagerImpl;
import com.norvevo.portal.weixin.core.manager.impl.send.TextMsgManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class BeanFactory{
	private static BeanFactory instance;
	private static Map<String, ResMsgManager> beans = new HashMap<String, ResMsgManager>();
	private static Map<String, WxRecvMsgParser> recvParserMap = new HashMap<String, WxRecvMsgParser>();
	private CoreService coreService ;
	
	private BeanFactory(){
		recvParserMap.put("text",new WxRecvTextMsgParser());
		recvParserMap.put("link",new WxRecvLinkMsgParser());
		recvParserMap.put("location",new WxRecvGeoMsgParser());
		recvParserMap.put("image",new WxRecvPicMsgParser());
		recvParserMap.put("event",new WxRecvEventMsgParser());
		recvParserMap.put("voice",new WxRecvVoiceMsgParser());
		recvParserMap.put("video",new WxRecvVideoMsgParser());
		// "music" reuses the voice parser, so music messages are read for MediaId and Format like
		// voice ones.
		recvParserMap.put("music",new WxRecvVoiceMsgParser());
		beans.put("text", new TextMsgManagerImpl());
		beans.put("pic", new PicMsgManagerImpl());
		beans.put("orther", new OrtherMsgManagerImpl());
		beans.put("event", new EventMsgManagerImpl());
	}
	
	public static synchronized BeanFactory getInstance(){
		if(null==instance){
			instance = new BeanFactory();
		}
		return instance;
	}
	
	public ResMsgManager getBeans(String key){
		return beans.get(key);
	}
	
	/**
	 * Registers value only when key has no entry yet; a later call for the same key is ignored, so
	 * the constructor's defaults cannot be overridden here.
	 */
	public void setBeans(ResMsgManager value,String key){
		if(null==beans.get(key)){
			beans.put(key, value);
		}
	}
	
	public WxRecvMsgParser getBeansParser(String key){
		return recvParserMap.get(key);
	}
	
	public void setBeansParser(WxRecvMsgParser value,String key){
		if(null==recvParserMap.get(key)){
			recvParserMap.put(key, value);
		}
	}
	
	public CoreService getCoreService()
	{
		if(null == coreService){
			coreService = new CoreService();
		}
		return this.coreService;
	}
	
}

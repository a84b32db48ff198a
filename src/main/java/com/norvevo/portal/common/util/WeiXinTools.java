/*
 * Handles the WeChat official-account integration. access checks the signature of an access
 * request. recv and parse turn pushed XML into a WxRecvMsg chosen by its MsgType, and
 * builderSendByRecv with send produce the XML reply. getUserInfo, sendInfo, getMedia and sendMsg
 * each call getAccessToken and put its token into a URL template read from ConfigUtil. The token
 * is held in an OsCache region so repeated calls reuse it.
 */
package com.norvevo.portal.common.util;

import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.weixin.core.manager.BeanFactory;
import com.norvevo.portal.weixin.core.manager.WxRecvMsgParser;
import com.norvevo.portal.weixin.entity.AccessToken;
import com.norvevo.portal.weixin.entity.WeixinUser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public final class WeiXinTools {

	/**
	 * 微信服务号服务接入
	 * @param signature
	 * @param timestamp
	 * @param nonce
	 * @return
	 */
	public boolean access(String signature,String timestamp,String nonce){
		List<String> list = new ArrayList<String>();
		list.add(timestamp);
		list.add(nonce);
		//获取微信公众号服务器配置时填写的token
		String token = ConfigUtil.getInstance().findValueByKey("weixin_token");
		list.add(token);
		//排序
		Collections.sort(list);
		StringBuilder content = new StringBuilder();
		for(String str : list){
			content.append(str);
		}
		//sha1加密
		String result = HashKit.sha1(content.toString());
		return signature.equalsIgnoreCase(result);
	}
	
	/**
	 * 接收微信发过来的消息
	 * @param is 输入流
	 * @return
	 * @throws JDOMException
	 * @throws IOException
	 */
	public WxRecvMsg recv(InputStream is) throws JDOMException, IOException{
		//解析
		return parse(is);
	}
	
	/**
	 * 发送消息
	 * @param msg 要发送的消息模型
	 * @param os 输出流
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void send(WxSendMsg msg, OutputStream os) throws JDOMException, IOException{
		//将模型转换为JDOM文档对象
		Document document = parse(msg);
		if(null != document){
			XMLOutputter xmlOutputter = new XMLOutputter();
			//输出到输出流
			xmlOutputter.output(document, os);
		}else{
			Logger.getAnonymousLogger().warning("发送消息时,解析出dom为空 msg :" + msg );
		}
	}
	
	/**
	 * 构建一个发送消息类型对象
	 * @param recvMsg
	 * @return
	 */
	public WxSendMsg builderSendByRecv(WxRecvMsg recvMsg){
		//克隆收到的消息类型
		WxRecvMsg clone = new WxRecvMsg(recvMsg);
		//发送方和接收方互换
		String fromUser = clone.getFromUser();
		// The reply is built from a copy, so recvMsg keeps its own sender and recipient; the copy
		// sends back to the original fromUser.
		clone.setFromUser(clone.getToUser());
		clone.setToUser(fromUser);
		//发送的时间和接收的时间不同
		clone.setCreateDt((System.currentTimeMillis()/1000)+"");
		// CreateDt holds whole seconds since the epoch, so 12345 ms becomes "12".
		return new WxSendMsg(clone);
	}
	
	/**
	 * 将输入流解析为接收到的消息模型
	 * @param is 输入流
	 * @return
	 * @throws JDOMException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public WxRecvMsg parse(InputStream is) throws JDOMException, IOException{
		//将输入流转换为Document对象
		SAXBuilder saxBuilder = new SAXBuilder();
		// These features must be set before build: external entities and external DTDs in the
		// pushed XML are not loaded.
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = saxBuilder.build(is);
		//获取根元素<xml>,再获取当前模型ModelType的子节点
		Element element = document.getRootElement().getChild("MsgType");
		// MsgType is lower-cased before the parser lookup, so "Text" selects the parser registered
		// under "text". A missing MsgType or an unregistered type returns null, and the unknown
		// type is only printed.
		if(null != element){
			String msgType = element.getText().toLowerCase();
			// 根据消息类型获取对应的消息解析器
			WxRecvMsgParser parser = BeanFactory.getInstance().getBeansParser(msgType);
			if(null != parser){
				//将消息解析为对应的消息对象
				return parser.parser(document);
			}else{
				System.out.println(msgType);
			}
		}
		return null;
	}
	
	/**
	 * 将WxSendMsg对象转换为document 对象
	 * @param msg
	 * @return
	 * @throws JDOMException
	 */
	public Document parse(WxSendMsg msg) throws JDOMException{
		//msg对象转换为document 对象
		return msg.toDocument();
	}
	
	/**
	 * 获取微信token票据
	 * @return
	 */
	public AccessToken getAccessToken() {
		String appid = ConfigUtil.getInstance().findValueByKey("ius_appid");
		BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("weixin_token_", 5400);
		String cacheKey = "accessToken_" + appid; //接入的机器人appid
		Object cachedToken = oscache.get(cacheKey);
		// A cached token skips the HTTP request. Only successfully parsed tokens are put in the
		// cache, so a failed fetch is retried on the next call.
		if (!ToolsUtil.isEmpty(cachedToken)) {
			return (AccessToken) cachedToken;
		}
		// If the request yields no JSON, this empty AccessToken is returned uncached, so a fetch
		// never returns null.
		AccessToken accessToken = new AccessToken();
		//获得密钥
		String appsecret = ConfigUtil.getInstance().findValueByKey("ius_AppSecret");
		//请求 地址
		String requestUrl = ConfigUtil.getInstance().findValueByKey("access_token_url");
		// The configured URL holds the literal placeholders APPID and APPSECRET; replace is
		// literal, not a regex.
		requestUrl = requestUrl.replace("APPID", appid).replace("APPSECRET", appsecret);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("resultType", "json");
		JSONObject jsonObject = (JSONObject) HttpRequestTools.getInstance().httpRequest(requestUrl, "GET", null,params);
		if (null != jsonObject) {
			try {
				accessToken = new AccessToken();
				accessToken.setToken(jsonObject.getString("access_token"));
				accessToken.setExpiresIn(jsonObject.getInt("expires_in"));
				// The put runs only after both fields parse. A JSONException skips caching and
				// prints the response's errcode.
				oscache.put(cacheKey, accessToken);
			} catch (JSONException e) {
				// 获取token失败
				System.out.println("获取token失败 errcode:" + jsonObject.getInt("errcode"));
			}
		}
		return accessToken;
	}
	
	/**
	 * OPENID and ACCESS_TOKEN are filled into user_info_url, and null is returned when no JSON
	 * comes back. subscribe and sex use optInt, so a missing or non-numeric value becomes 0.
	 */
	public WeixinUser getUserInfo(String weixinOpenId) {
   	 	String user_info = ConfigUtil.getInstance().findValueByKey("user_info_url");
       	String url = user_info.replace("OPENID",weixinOpenId);
       	AccessToken token = getAccessToken();
       	url = url.replaceAll("ACCESS_TOKEN",token.getToken());
       	Map<String, String> params = new HashMap<String,String>();
       	params.put("resultType", "json");
       	JSONObject jsonObject = (JSONObject) HttpRequestTools.getInstance().httpRequest(url, "GET", null,params);
       	WeixinUser weixinUser = null;
       	if (null != jsonObject) {
       		weixinUser = new WeixinUser();
				weixinUser.setSubscribe(jsonObject.optInt("subscribe"));
				weixinUser.setOpenid(jsonObject.get("openid")+"");
				weixinUser.setCity(jsonObject.get("city")+"");
				weixinUser.setCountry(jsonObject.get("country")+"");
				weixinUser.setProvince(jsonObject.get("province")+"");
				weixinUser.setHeadimgurl(jsonObject.get("headimgurl")+"");
				weixinUser.setNickname(jsonObject.get("nickname")+"");
				int sex = jsonObject.optInt("sex");
				weixinUser.setSex(sex);
       	}
       	return weixinUser;
	}
	
	/**
	 * 推送消息
	 * @param json
	 */
	public void sendInfo(String json){
		// json is posted unchanged as UTF-8 application/json. The body is printed only on HTTP
		// 200, and any exception is rethrown wrapped in a RuntimeException.
		String send_url = ConfigUtil.getInstance().findValueByKey("send_url");
		AccessToken token = getAccessToken();
		String url = send_url.replaceAll("ACCESS_TOKEN",token.getToken());
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try{
			StringEntity s = new StringEntity(json, "UTF-8");
			s.setContentEncoding("UTF-8");
			s.setContentType("application/json");
			post.setEntity(s);
			HttpResponse res = client.execute(post);
			if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = res.getEntity();
				String result = EntityUtils.toString(entity, "utf-8");
				System.out.println(result);
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 从微信服务器获取媒体文件
	 * @param mediaId
	 * @param openId
	 * @return
	 */
	public Map<String, String>  getMedia(String mediaId,String openId){
       	// resultType "pic" and openId are passed to HttpRequestTools, and its result is returned
       	// as the map unchanged.
       	String media_get_url = ConfigUtil.getInstance().findValueByKey("media_get_url");
		String url = media_get_url.replace("MEDIA_ID",mediaId);
		AccessToken token = getAccessToken();
		url = url.replaceAll("ACCESS_TOKEN",token.getToken());
       	Map<String, String> params = new HashMap<String,String>();
       	params.put("resultType", "pic");
       	params.put("openId", openId);
       	Map<String, String> fileMap = (Map<String, String>) HttpRequestTools.getInstance().httpRequest(url, "GET", "",params);
       	return fileMap;
	}
	
	/**
	 * 推送消息处理
	 * @param openId
	 * @param content
	 * @param type openId:根据openId推送消息 ；crm：crm推送；其他：从企业号向全部员工群发消息
	 * @param msgtype 消息类型
	 */
	public int sendMsg(String openId,String content,String type,String msgtype){
		// Returns 0 when errcode is 0 or no JSON comes back; any other errcode is printed and
		// returned.
		int result = 0;
		String url = "";
		String jsonMenu ="";
		// openId is wrapped in square brackets but not quoted, so it must already be JSON: the
		// text "a","b" gives "touser":["a","b"]. For news, this branch and the last one leave
		// jsonMenu empty.
		if("openId".equalsIgnoreCase(type)){
			url = ConfigUtil.getInstance().findValueByKey("send_url");//?access_token=ACCESS_TOKEN
			if(!"news".equalsIgnoreCase(msgtype)){
				jsonMenu = "{\"touser\":["+ openId +"],\"msgtype\":\"text\",\"text\":{\"content\":\""+ content +"\"}}";
			}
		}else if("crm".equalsIgnoreCase(type)){
			// In the crm branch openId goes in bare. For news, content must be the inside of one
			// article object; content is spliced in as-is, so any quotes in it must already be
			// escaped.
			url = ConfigUtil.getInstance().findValueByKey("crm_url");//?access_token=ACCESS_TOKEN
			jsonMenu = "{\"touser\":"+ openId +",\"msgtype\":\"text\",\"text\":{\"content\":\""+ content +"\"}}";
			if("news".equalsIgnoreCase(msgtype)){
				jsonMenu = "{\"touser\":"+ openId +",\"msgtype\":\"news\",\"news\":{\"articles\": [{"+ content +"}]}}";
			}else{
				jsonMenu = "{\"touser\":"+ openId +",\"msgtype\":\"text\",\"text\":{\"content\":\""+ content +"\"}}";
			}
		}else{
			// For any other type, a text message is sent with the filter is_to_all set to true.
			url = ConfigUtil.getInstance().findValueByKey("qunfa_url");//?access_token=ACCESS_TOKEN
			if(!"news".equalsIgnoreCase(msgtype)){
				jsonMenu = "{\"filter\":{\"is_to_all\":true}, \"text\":{\"content\":\""+ content +"\"}, \"msgtype\":\"text\"}";
			}
		}
		AccessToken token = getAccessToken();
		url = url.replaceAll("ACCESS_TOKEN",token.getToken());
		Map<String, String> params = new HashMap<String,String>();
       	params.put("resultType", "json");
		JSONObject jsonObject = (JSONObject) HttpRequestTools.getInstance().httpRequest(url, "POST", jsonMenu,params);
		if(null != jsonObject){
			if(0 == jsonObject.getInt("errcode")){
				
			}else{
				result = jsonObject.getInt("errcode");
				System.out.println("推送消息失败  errcode="+result);
			}
		}
		return  result;  
	}
	
}

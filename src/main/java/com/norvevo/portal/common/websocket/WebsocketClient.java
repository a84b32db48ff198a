/*
 * A lazily created singleton that sends one websocket message without blocking the caller.
 * getInstance is synchronized, so only one instance is ever created.
 */
package com.norvevo.portal.common.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebsocketClient {

	private static WebsocketClient instance;
	private Logger log = LoggerFactory.getLogger("web socket");
	
	private WebsocketClient(){
		
	}
	
	public static synchronized WebsocketClient getInstance(){
		if(null == instance){
			instance = new WebsocketClient();
		}
		return instance;
	}
	
	/**
	 * 发送消息
	 * @param configKey workflow  system-rz
	 * @param url ws://localhost:8080/systemrz/websocket
	 * @param requestParams 拼接参数
	 * @param message 发送消息
	 */
	public void sendMessage(final String configKey,final String url,final String requestParams, final String message) {
		// Each call starts its own thread: it opens the endpoint, sends, waits three seconds, then
		// closes in finally. Exceptions are only logged, so the caller never sees a failure.
		new Thread(new Runnable(){
			public void run(){
				WebsocketEndpoint clientEndPoint = null;
				try {
					clientEndPoint = WebsocketEndpoint.getWebsocketClient(configKey,url,requestParams);
					clientEndPoint.send(message);
					Thread.sleep(3000);
				} catch (Exception ex) {
					log.error("web socket exception: "+ex.getMessage());
				}finally{
					if(null != clientEndPoint){
						clientEndPoint.close();
					}
					clientEndPoint = null;
				}
			}			
		}).start();
	}
	
}

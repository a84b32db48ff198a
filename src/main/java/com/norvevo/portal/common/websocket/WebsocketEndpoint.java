package com.norvevo.portal.common.websocket;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * websocket客户端：连接websocket服务端并发送消息
 *
 */
@ClientEndpoint
public class WebsocketEndpoint {

	private static Logger log = LoggerFactory.getLogger("web socket");

	private static WebSocketContainer container;

	private Session session;

	private WebsocketEndpoint() {
	}

	/**
	 * 连接websocket服务端
	 * @param configKey 服务地址的配置项，url为空时使用，例如 uctsocket_url
	 * @param url 服务地址，例如 ws://localhost:8080/systemrz/websocket
	 * @param requestParams 拼接在地址后的参数，例如 /uct?userEname=admin&sysPass=portal
	 * @return 已连接的客户端
	 * @throws Exception 地址未配置或连接失败
	 */
	public static WebsocketEndpoint getWebsocketClient(String configKey, String url, String requestParams) throws Exception {
		String address = getAddress(configKey, url, requestParams);
		log.info("连接websocket服务：" + address);
		WebsocketEndpoint endpoint = new WebsocketEndpoint();
		Session session = getContainer().connectToServer(endpoint, toUri(address));
		if (null == endpoint.session) {
			endpoint.session = session;
		}
		return endpoint;
	}

	/**
	 * 发送文本消息
	 * @param message 消息内容
	 * @throws IOException
	 */
	public void send(String message) throws IOException {
		if (null == session || !session.isOpen()) {
			throw new IllegalStateException("websocket连接未建立或已关闭");
		}
		session.getBasicRemote().sendText(null == message ? "" : message);
		log.info("websocket消息已发送");
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (null != session && session.isOpen()) {
			try {
				session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "close"));
			} catch (Exception e) {
				log.error("关闭websocket连接出错：" + e.getMessage());
			}
		}
	}

	@OnOpen
	public void onOpen(Session session) {
		this.session = session;
		log.info("websocket连接已建立：" + session.getRequestURI());
	}

	@OnMessage
	public void onMessage(String message) {
		log.info("收到websocket消息：" + message);
	}

	@OnClose
	public void onClose(Session session, CloseReason reason) {
		log.info("websocket连接已关闭：" + reason);
	}

	@OnError
	public void onError(Session session, Throwable t) {
		log.error("websocket连接出错：" + t.getMessage());
	}

	private static synchronized WebSocketContainer getContainer() {
		if (null == container) {
			container = ContainerProvider.getWebSocketContainer();
		}
		return container;
	}

	/**
	 * 服务地址：url不为空时使用url，否则读取配置项configKey，再拼接requestParams
	 */
	private static String getAddress(String configKey, String url, String requestParams) {
		String address = url;
		if (StrUtil.isNull(address) && StrUtil.isNotNull(configKey)) {
			address = ConfigUtil.getInstance().findValueByKey(configKey);
		}
		if (StrUtil.isNull(address)) {
			throw new IllegalArgumentException("websocket服务地址未配置：" + configKey);
		}
		address = address.trim();
		if (address.startsWith("http://") || address.startsWith("https://")) {
			address = "ws" + address.substring(4);
		}
		if (StrUtil.isNotNull(requestParams)) {
			if (address.endsWith("/") && requestParams.startsWith("/")) {
				address = address.substring(0, address.length() - 1);
			}
			address = address + requestParams;
		}
		return address;
	}

	/**
	 * 转为URI，地址中的中文、空格等字符按UTF-8编码
	 */
	private static URI toUri(String address) throws UnsupportedEncodingException {
		String allowed = "-._~:/?#[]@!$&'()*+,;=%";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || allowed.indexOf(c) != -1) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < address.length()) {
					end++;
				}
				for (byte b : address.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return URI.create(sb.toString());
	}
}

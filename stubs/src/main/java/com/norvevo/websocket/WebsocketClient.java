package com.norvevo.websocket;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.ClientProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's websocket push client: sendMessageJson connects a javax.websocket
 * (Tyrus) client to uri + sysPass (a query string such as "?sysPass=…"), sends msg as one text
 * message and closes. Fire and forget: the messages go out in order on one background thread, and
 * failures are logged, never thrown.
 */
public class WebsocketClient {
	private static final Logger log = LoggerFactory.getLogger(WebsocketClient.class);
	private static final int HANDSHAKE_TIMEOUT_MS = 5000;
	private static final WebsocketClient instance = new WebsocketClient();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "websocket-client");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Used on the sender thread only. */
	private ClientManager client;

	private WebsocketClient() {
	}

	public static WebsocketClient getInstance() {
		return instance;
	}

	/** Sends msg to uri + sysPass; type names the system the message is for (logged). */
	public void sendMessageJson(final String uri, final String type, final String sysPass, final String msg) {
		if (uri == null || uri.trim().length() == 0 || "null".equals(uri.trim())) {
			log.warn("websocket message [{}] not sent: no uri", type);
			return;
		}
		final String address = uri.trim() + (sysPass == null ? "" : sysPass);
		try {
			sender.execute(new Runnable() {
				public void run() {
					send(address, type, msg);
				}
			});
		} catch (RuntimeException e) {
			log.error("websocket message [{}] to {} not sent: {}", type, uri, e.toString());
		}
	}

	private void send(String address, String type, String msg) {
		Session session = null;
		try {
			if (client == null) {
				client = ClientManager.createClient();
				client.getProperties().put(ClientProperties.HANDSHAKE_TIMEOUT, HANDSHAKE_TIMEOUT_MS);
				client.getProperties().put(ClientProperties.SHARED_CONTAINER, true);
			}
			session = client.connectToServer(new Endpoint() {
				@Override
				public void onOpen(Session opened, EndpointConfig config) {
				}
			}, ClientEndpointConfig.Builder.create().build(), new URI(address));
			session.getBasicRemote().sendText(msg == null ? "" : msg);
			log.debug("websocket message [{}] sent to {}", type, strip(address));
		} catch (Exception e) {
			log.error("websocket message [{}] to {} failed: {}", type, strip(address), e.toString());
		} finally {
			if (session != null) {
				try {
					session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "sent"));
				} catch (Exception e) {
					log.warn("websocket close failed: {}", e.toString());
				}
			}
		}
	}

	/** The address without its query, which carries the password. */
	private static String strip(String address) {
		int query = address.indexOf('?');
		return query < 0 ? address : address.substring(0, query);
	}
}

package standin;

import com.norvevo.tools.ConfigUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside servers the portal reaches over the network (mail, the QQ login
 * service, the outside login service, the WeChat API, Aliyun OSS, the websocket server): small
 * servers on loopback, started together. The HTTP peers share one server on the port of setting
 * peers_http_port. Run: mvn exec:java (see the README); the tests start them too.
 */
public class Peers {

	/** One outside server; an HTTP one adds its contexts to the shared server. */
	interface Peer {
		void start(HttpServer http) throws Exception;
	}

	private static final Peer[] PEERS = { new MailPeer(), new QqPeer(), new OutsideLoginPeer(), new WeixinApi(), new UctSocket(),
			new OssPeer() };
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			int port = Integer.parseInt(ConfigUtil.getInstance().findValueByKey("peers_http_port"));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			for (Peer peer : PEERS) {
				peer.start(http);
			}
			http.start();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in peers did not start", e);
		}
	}

	/** Answers the request with the status, content type and body. */
	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in peers started");
	}
}

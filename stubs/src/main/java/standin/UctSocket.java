package standin;

import com.norvevo.tools.ConfigUtil;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the user centre's websocket push server of setting uctsocket_url: a websocket
 * server on loopback (the host and port of that URL) that keeps every text message it receives
 * under the userEname of the connection's query (…/uct?userEname=u&sysPass=s); received(u) gives
 * them, in order.
 */
public class UctSocket implements Peers.Peer {
	private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<String, List<String>>();

	/** The messages received for a user so far. */
	public static List<String> received(String userEname) {
		List<String> list = RECEIVED.get(String.valueOf(userEname));
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public void start(HttpServer http) throws Exception {
		URI uri = URI.create(ConfigUtil.getInstance().findValueByKey("uctsocket_url").trim());
		Server server = new Server(new InetSocketAddress("127.0.0.1", uri.getPort()));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new WebSocketServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.register(Receiver.class);
			}
		}), "/*");
		server.setHandler(context);
		server.start();
	}

	/** One connection: its messages are kept under its userEname. */
	public static class Receiver extends WebSocketAdapter {
		@Override
		public void onWebSocketText(String message) {
			List<String> values = getSession().getUpgradeRequest().getParameterMap().get("userEname");
			String userEname = values == null || values.isEmpty() ? "null" : values.get(0);
			RECEIVED.computeIfAbsent(userEname, k -> new CopyOnWriteArrayList<String>()).add(message);
			System.out.println("websocket收到消息[" + userEname + "]：" + message);
		}
	}
}

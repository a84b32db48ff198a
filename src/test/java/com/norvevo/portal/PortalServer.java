package com.norvevo.portal;

import java.io.File;
import java.util.Collections;

import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The real webapp (target/portal, the exploded war: web.xml, pages, classes and libraries) in an
 * embedded Jetty on a free loopback port, started once for the whole test run, with the stand-in
 * outside servers (standin.Peers).
 */
public final class PortalServer {
	private static Server server;
	private static WebAppContext context;

	private PortalServer() {
	}

	/** The portal's base URL, "http://127.0.0.1:port". */
	public static synchronized String url() {
		if (server == null) {
			start();
		}
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static void start() {
		standin.Peers.start();
		try {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			context = new WebAppContext();
			context.setContextPath("/");
			context.setResourceBase(new File("target/portal").getAbsolutePath());
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new ServletContainerInitializersStarter(context), true);
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("portal did not start", e);
		}
	}

	/** An attribute of a session of the portal, by the session cookie's value. */
	public static Object sessionAttribute(String sessionId, String name) {
		SessionHandler sessions = context.getSessionHandler();
		HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(sessionId));
		return session == null ? null : session.getAttribute(name);
	}
}

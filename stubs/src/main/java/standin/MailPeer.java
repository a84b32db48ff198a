package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norvevo.tools.ConfigUtil;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the mail server (SMTP) the portal sends its codes and password links through:
 * GreenMail on loopback at setting mail_port. The tests read what it received through mail(); a
 * person trying the portal reads it by IMAP at setting mail_imap_port (login and password: the
 * address).
 */
public class MailPeer implements Peers.Peer {
	private static GreenMail mail;

	public void start(HttpServer http) {
		int smtp = Integer.parseInt(ConfigUtil.getInstance().findValueByKey("mail_port").trim());
		int imap = Integer.parseInt(ConfigUtil.getInstance().findValueByKey("mail_imap_port").trim());
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		mail.start();
	}

	/** The running mail server. */
	public static GreenMail mail() {
		return mail;
	}
}

/*
 * Sends one HTML mail through JavaMail from a parameter map. It checks for a recipient, a host and
 * a sender, then builds Session properties under the chosen protocol's prefix. The body comes
 * either from a Freemarker template under mail/ or from the raw content. It then connects, sends
 * and closes the transport in finally. It returns true only once transport.sendMessage has
 * returned; every failed check or exception is logged and gives false.
 */
package com.norvevo.portal.service;

import com.norvevo.portal.common.SendService;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件发送服务：按模板（WEB-INF/template/mail/下）生成邮件内容，通过SMTP发送
 * 参数：userEmail 收件人，title 标题，content 内容（验证码或链接），tempName 模板名称，
 * host 邮件服务器，from 发件人，emailPwd 发件人密码（为空时不认证），protocol 协议，platformName 平台名称
 *
 */
@AnntationBean(name = "sendEmail")
public class SendEmailServiceImpl implements SendService {

	private Logger log = LoggerFactory.getLogger(SendEmailServiceImpl.class);

	/** 邮件模板所在目录（相对于WEB-INF/template/） */
	private static final String TEMPLATE_FOLDER = "mail/";

	/** 连接及读写超时（毫秒） */
	private static final String TIMEOUT = "15000";

	/**
	 * Never throws for bad input or mail errors; callers only see the boolean.
	 */
	@Override
	public boolean sendMessage(Map<String, String> params) {
		if (null == params) {
			log.error("邮件发送失败：参数为空");
			return false;
		}
		String userEmail = params.get("userEmail");
		String host = params.get("host");
		String from = params.get("from");
		if (StrUtil.isNull(userEmail)) {
			log.error("邮件发送失败：收件人邮箱为空");
			return false;
		}
		if (StrUtil.isNull(host) || StrUtil.isNull(from)) {
			log.error("邮件发送失败：邮件服务器或发件人未配置");
			return false;
		}
		// Trimmed and lower-cased, so " SMTPS " becomes "smtps". That value names the property
		// prefix (mail.smtps.host) and makes getPort fall back to 465.
		String protocol = StrUtil.doNull(params.get("protocol"), "smtp").trim().toLowerCase();
		String emailPwd = params.get("emailPwd");
		// One flag drives both the mail.<protocol>.auth property and which connect call is made;
		// an empty or missing password means an unauthenticated connection.
		boolean auth = StrUtil.isNotNull(emailPwd);
		int port = getPort(protocol);
		Transport transport = null;
		try {
			// The body is rendered before any session or connection exists, so a template error
			// reaches the catch and returns false without contacting the server.
			String content = getContent(params);

			Properties props = new Properties();
			props.put("mail.transport.protocol", protocol);
			props.put("mail." + protocol + ".host", host);
			props.put("mail." + protocol + ".port", String.valueOf(port));
			props.put("mail." + protocol + ".auth", String.valueOf(auth));
			// The connection, read and write timeouts all get TIMEOUT, 15000 ms each.
			props.put("mail." + protocol + ".connectiontimeout", TIMEOUT);
			props.put("mail." + protocol + ".timeout", TIMEOUT);
			props.put("mail." + protocol + ".writetimeout", TIMEOUT);
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			String platformName = params.get("platformName");
			if (StrUtil.isNotNull(platformName)) {
				// With a platform name, the From header carries it as a UTF-8 encoded display name
				// in front of the address.
				message.setFrom(new InternetAddress(from, platformName, "UTF-8"));
			} else {
				message.setFrom(new InternetAddress(from));
			}
			// InternetAddress.parse accepts a comma-separated list, so userEmail may name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(userEmail));
			// Subject fallback order: title, then platformName, then the fixed "邮件通知".
			message.setSubject(StrUtil.doNull(params.get("title"), StrUtil.doNull(platformName, "邮件通知")), "UTF-8");
			message.setSentDate(new Date());
			message.setContent(content, "text/html;charset=UTF-8");
			message.saveChanges();

			transport = session.getTransport(protocol);
			if (auth) {
				// Credentials are passed only when a password was given; otherwise user and
				// password are null.
				transport.connect(host, port, from, emailPwd);
			} else {
				transport.connect(host, port, null, null);
			}
			transport.sendMessage(message, message.getAllRecipients());
			log.info("邮件已发送至[" + userEmail + "]");
			return true;
		} catch (Exception e) {
			log.error("给[" + userEmail + "]发送邮件失败：" + e.getMessage(), e);
			return false;
		} finally {
			// Runs after success and failure alike; an error while closing is only logged and does
			// not change the value already being returned.
			if (null != transport) {
				try {
					transport.close();
				} catch (Exception e) {
					log.error("关闭邮件连接出错：" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 按模板生成邮件内容，没有模板时直接使用content
	 */
	private String getContent(Map<String, String> params) throws Exception {
		// Without a template name the raw content is the body, or an empty string when content is
		// missing too.
		String tempName = params.get("tempName");
		if (StrUtil.isNull(tempName)) {
			return StrUtil.doNull(params.get("content"), "");
		}
		// A name such as "../x.ftl" is refused; the IllegalArgumentException is caught in
		// sendMessage, which returns false.
		if (tempName.indexOf("..") != -1) {
			throw new IllegalArgumentException("邮件模板名称无效：" + tempName);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		// Every non-null parameter becomes a template variable, so a template can use ${content},
		// ${title} or ${platformName}.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (null != entry.getValue()) {
				data.put(entry.getKey(), entry.getValue());
			}
		}
		// 模板中不需要发件人密码
		data.remove("emailPwd");
		// For tempName "code.ftl" the template path is "mail/code.ftl".
		return FreemarkerHelper.instance().getTemplateStr(data, TEMPLATE_FOLDER + tempName);
	}

	/**
	 * 邮件服务器端口：配置项mail_port，未配置时smtp为25，smtps为465
	 */
	private int getPort(String protocol) {
		// A configured mail_port applies to every protocol and takes precedence over the protocol
		// default.
		String mailPort = ConfigUtil.getInstance().findValueByKey("mail_port");
		if (StrUtil.isNotNull(mailPort)) {
			try {
				return Integer.parseInt(mailPort.trim());
			} catch (NumberFormatException e) {
				// A value such as "abc" is logged and the protocol default is used instead.
				log.error("配置项mail_port无效：" + mailPort);
			}
		}
		// Only "smtps" gets 465; "smtp" and any other protocol get 25.
		return "smtps".equals(protocol) ? 465 : 25;
	}
}

/*
 * Exercises the /weixin endpoint the way WeChat calls it, plus the portal's push to user sockets.
 * post builds a WeChat XML message from oFan to gh_portal and returns the reply, and tag reads one
 * element from it. The image and web-login tests first call the WeChat API at API with APPID to
 * get a token, upload media or obtain an authorization code, then hand the result to the portal.
 * WeixinApi and UctSocket record what the portal sent out, and the tests read it back.
 */
package com.norvevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

import standin.UctSocket;
import standin.WeixinApi;

/**
 * WeChat callback, WeChat login and binding, push message.
 */
public class WeixinTest {
	/**
	 * Base address for reaching the WeChat API directly from the tests.
	 */
	private static final String API = "http://127.0.0.1:18090";
	private static final String APPID = "wx00portal0000001";

	/** WeChat posting one message from user "oFan" to the account "gh_portal"; answers the reply. */
	private static String post(String type, String elements) throws Exception {
		HttpPost post = new HttpPost(PortalServer.url() + "/weixin");
		// CreateTime is fixed; only MsgType and the extra elements vary between calls.
		post.setEntity(new StringEntity("<xml><ToUserName><![CDATA[gh_portal]]></ToUserName><FromUserName>oFan</FromUserName>"
				+ "<CreateTime>1700000000</CreateTime><MsgType>" + type + "</MsgType>" + elements + "</xml>",
				ContentType.create("text/xml", "UTF-8")));
		return new Browser().send(post).body;
	}

	private static String tag(String xml, String name) {
		// Non-greedy and first match only, with null when absent. An element with attributes, or a
		// line break inside, would not match.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void callbackAnswersTheCheckAndRepliesToEveryMessageType() throws Exception {
		// WeChat's check: sort timestamp, nonce and token, join them and take the SHA-1 hex. A
		// matching signature gets echostr back.
		String[] parts = { "1700000000", "n0nce", "portal-weixin-token" };
		Arrays.sort(parts);
		String signature = DigestUtils.sha1Hex(parts[0] + parts[1] + parts[2]);
		assertEquals("hello", new Browser().get("/weixin?signature=" + signature + "&timestamp=1700000000&nonce=n0nce&echostr=hello").body);
		// With no signature, or a wrong one, the body is empty.
		assertEquals("", new Browser().get("/weixin?echostr=hello").body);
		assertEquals("", new Browser().get("/weixin?signature=bad&timestamp=1700000000&nonce=n0nce&echostr=hello").body);

		String text = post("text", "<Content>hi</Content><MsgId>1</MsgId>");
		// The reply swaps the sender and receiver of the message.
		assertEquals("oFan", tag(text, "ToUserName"));
		assertEquals("gh_portal", tag(text, "FromUserName"));
		assertEquals("您输入的是[hi]信息吗?", tag(text, "Content"));
		// the mass push TextServiceImpl sends first reaches the WeChat API with its body
		List<JSONObject> sent = WeixinApi.sent();
		assertEquals("XX呼唤", sent.get(sent.size() - 1).getJSONObject("text").getString("content"));
		// help is a menu key and is answered with an item whose Title is 使用帮助.
		assertEquals("使用帮助", tag(post("text", "<Content>help</Content>"), "Title"));
		// a part of a menu key is an ordinary text
		assertEquals("您输入的是[hel]信息吗?", tag(post("text", "<Content>hel</Content>"), "Content"));
		String subscribe = post("event", "<Event>subscribe</Event><EventKey></EventKey>");
		assertEquals("news", tag(subscribe, "MsgType"));
		assertEquals("欢迎关注", tag(subscribe, "Title"));
		assertEquals("谢谢您对我们长期以来的支持，希望您能继续关注我们。", tag(post("event", "<Event>unsubscribe</Event>"), "Content"));
		for (String type : new String[] { "voice", "video", "location", "link" }) {
			// Every type gets the same mixed elements. The reply must carry the type back as
			// MsgType, and the type labels each failing assertion.
			String reply = post(type, "<MediaId>m1</MediaId><Location_X>1</Location_X><Url>http://x/</Url>");
			assertEquals(type, tag(reply, "MsgType"));
			assertEquals(type, "oFan", tag(reply, "ToUserName"));
			assertEquals(type, "gh_portal", tag(reply, "FromUserName"));
		}
	}

	@Test
	public void imageIsFetchedFromTheApiOnlyWhenItsMediaExists() throws Exception {
		// Gets an access token with the app id and secret, then uploads five bytes as an image to
		// obtain a real media id.
		String token = JSONObject.fromObject(new Browser().send(new HttpGet(API + "/cgi-bin/token?grant_type=client_credential&appid="
				+ APPID + "&secret=portal-weixin-secret")).body).getString("access_token");
		HttpPost upload = new HttpPost(API + "/cgi-bin/media/upload?type=image&access_token=" + token);
		upload.setEntity(new ByteArrayEntity(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 }));
		String mediaId = JSONObject.fromObject(new Browser().send(upload).body).getString("media_id");
		String reply = post("image", "<PicUrl>http://x/p.jpg</PicUrl><MediaId>" + mediaId + "</MediaId>");
		assertEquals("资料上传成功", tag(reply, "Content"));
		// The portal saved the fetched media, all five bytes, under the sender's directory.
		assertEquals(5, new File("target/portal/upload/weixin/oFan/" + mediaId + ".jpg").length());
		assertEquals("资料上传失败", tag(post("image", "<PicUrl>http://x/p.jpg</PicUrl><MediaId>nosuch</MediaId>"), "Content"));
	}

	/** The code WeChat gives when user wxuser opens the page p through the web authorisation. */
	private static String authorize(String wxuser, String page) throws Exception {
		// The redirect target carries the page in send and is URL-encoded for the authorize query.
		String redirect = URLEncoder.encode(PortalServer.url() + "/weixin/oauth?send=" + page, "UTF-8");
		String location = new Browser().send(new HttpGet(API + "/connect/oauth2/authorize?appid=" + APPID + "&redirect_uri="
				+ redirect + "&response_type=code&scope=snsapi_base&state=1&wxuser=" + wxuser)).location;
		// Strips the server address so the caller can request the path. The API must redirect back
		// to PortalServer.url().
		return location.substring(PortalServer.url().length());
	}

	@Test
	public void webLoginForwardsToThePageAndSignsInOnceBound() throws Exception {
		Browser phone = new Browser();
		String first = authorize("zhang", "weixin-bind");
		// The open id is o followed by 27 word chars or dashes, taken from the hidden openId field
		// of the bind form.
		Matcher form = Pattern.compile("name=\"openId\" value=\"(o[\\w-]{27})\"").matcher(phone.get(first).body);
		assertTrue(form.find());
		String openId = form.group(1);
		// the code is spent: a second use gives nothing
		assertEquals("", phone.get(first).body);

		// Binding refuses an unknown user, then a wrong password, before it binds admin with its
		// real password.
		assertEquals("not user", JSONObject.fromObject(phone.post("/weixin/oauth", "doCode", "bind", "sortCode", "weixin_user",
				"openId", openId, "userEname", "nobody", "userPass", "x").body).getString("msg"));
		assertEquals("not pass error", JSONObject.fromObject(phone.post("/weixin/oauth", "doCode", "bind", "sortCode", "weixin_user",
				"openId", openId, "userEname", "admin", "userPass", "wrong").body).getString("msg"));
		assertEquals("T", JSONObject.fromObject(phone.post("/weixin/oauth", "doCode", "bind", "sortCode", "weixin_user",
				"openId", openId, "userEname", "admin", "userPass", "admin123").body).getString("flag"));

		// Once bound, zhang lands signed in as admin; li, never bound, gets the bind form.
		assertTrue(new Browser().get(authorize("zhang", "weixin-bind")).body.contains("当前用户：admin"));
		assertTrue(new Browser().get(authorize("li", "weixin-bind")).body.contains("name=\"userEname\""));
	}

	@Test
	public void sendMsgPushesEachMessageToTheUsersSocket() throws Exception {
		Browser browser = new Browser();
		assertEquals("T", JSONObject.fromObject(browser.get("/sendPage/sendMsg?userEname=wang&message=first").body).getString("flag"));
		assertEquals("T", JSONObject.fromObject(browser.get("/sendPage/sendMsg?userEname=wang&message="
				+ URLEncoder.encode("第二条", "UTF-8")).body).getString("flag"));
		// Polls up to 50 times at 100 ms, about five seconds, since delivery to the socket can lag
		// behind the reply.
		for (int i = 0; i < 50 && UctSocket.received("wang").size() < 2; i++) {
			Thread.sleep(100);
		}
		List<String> received = UctSocket.received("wang");
		assertEquals(2, received.size());
		// containsAll accepts the two messages in either order. 第二条 was URL-encoded in the query
		// and must arrive decoded.
		assertTrue(received.containsAll(Arrays.asList("first", "第二条")));
	}
}

package standin;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the QQ login service the portal asks for a user's profile (form POST
 * type=get_user_info&amp;code&amp;appid&amp;token, the path of setting 51094_url): each code stands for one
 * QQ user, whose name, sex and unique id are computed from the code; a wrong appid or token, or a
 * missing code, gets an error.
 */
public class QqPeer implements Peers.Peer, HttpHandler {
	private static final String SURNAMES = "赵钱孙李周吴郑王冯陈褚卫蒋沈韩杨";
	private static final String GIVEN = "明华强伟芳娜静丽军洋勇艳杰涛磊超";

	public void start(HttpServer http) {
		http.createContext(java.net.URI.create(ConfigUtil.getInstance().findValueByKey("51094_url")).getPath(), this);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject reply = new JSONObject();
		String code = form.get("code");
		if (!"get_user_info".equals(form.get("type"))) {
			reply.put("error", "type无效");
		} else if (!ConfigUtil.getInstance().findValueByKey("51094_appId").equals(form.get("appid"))
				|| !ConfigUtil.getInstance().findValueByKey("51094_token").equals(form.get("token"))) {
			reply.put("error", "appid或token无效");
		} else if (StrUtil.isNull(code)) {
			reply.put("error", "code不能为空");
		} else {
			String hash = MD5Utils.MD5(code);
			String uniq = "qq" + hash.substring(0, 16);
			reply.put("name", "" + SURNAMES.charAt(digit(hash, 0)) + GIVEN.charAt(digit(hash, 1)) + GIVEN.charAt(digit(hash, 2)));
			reply.put("img", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/qq/img/" + uniq + ".png");
			reply.put("sex", digit(hash, 3) % 2);
			reply.put("uniq", uniq);
			reply.put("from", "qq");
		}
		Peers.reply(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int digit(String hex, int i) {
		return Character.digit(hex.charAt(i), 16);
	}
}

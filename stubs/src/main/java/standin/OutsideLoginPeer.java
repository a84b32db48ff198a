package standin;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside login service of setting service_login_url: takes the JSON of the
 * sign-in form (username, password), checks it against its own users (setting outside_login_users,
 * "name:password,…") and answers {flag,msg,loginUser:{userEname,tokenId}} with a new token, or the
 * refusal.
 */
public class OutsideLoginPeer implements Peers.Peer, HttpHandler {

	public void start(HttpServer http) {
		http.createContext(java.net.URI.create(ConfigUtil.getInstance().findValueByKey("service_login_url")).getPath(), this);
	}

	public void handle(HttpExchange exchange) throws IOException {
		JSONObject form = JSONObject.fromObject(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
		String username = form.optString("username");
		String password = form.optString("password");
		JSONObject reply = new JSONObject();
		if (StrUtil.isNull(username) || StrUtil.isNull(password)) {
			reply.put("flag", "F");
			reply.put("msg", "用户名或密码不能为空");
		} else if (!("," + ConfigUtil.getInstance().findValueByKey("outside_login_users") + ",")
				.contains("," + username + ":" + password + ",")) {
			reply.put("flag", "F");
			reply.put("msg", "用户名或密码错误");
		} else {
			JSONObject loginUser = new JSONObject();
			loginUser.put("userEname", username);
			loginUser.put("tokenId", UUID.randomUUID().toString().replace("-", ""));
			reply.put("flag", "T");
			reply.put("msg", "登录成功");
			reply.put("loginUser", loginUser);
		}
		Peers.reply(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}

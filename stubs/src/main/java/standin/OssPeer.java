package standin;

import com.norvevo.tools.ConfigUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Aliyun OSS, on the peers' HTTP server under /oss/ (the SDK, given the endpoint
 * 127.0.0.1:port/oss, sends path-style requests /oss/&lt;bucket&gt;/&lt;key&gt;). It keeps the objects PUT
 * to it and serves them back by GET; GET with x-oss-process=image/resize,h_N answers the image
 * scaled down to height N (an image no higher is answered as it is). An object name beginning with
 * "/" is refused, as OSS refuses it, and so is a request signed with another access key id than the
 * setting app_config.oss_aliyun.oss_aliyun_access_key_id.
 */
public class OssPeer implements Peers.Peer {
	private static final Pattern RESIZE = Pattern.compile("image/resize,h_(\\d+)");
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	public void start(HttpServer http) {
		http.createContext("/oss/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring("/oss/".length());
		String keyId = ConfigUtil.getInstance().findValueByKey("app_config.oss_aliyun.oss_aliyun_access_key_id");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if ("PUT".equals(ex.getRequestMethod()) || auth != null) {
			// Only the access key id before the colon is checked, and the signature after it is
			// never verified; OSS recomputes the signature and answers 403 SignatureDoesNotMatch
			// when it differs.
			if (auth == null || !auth.startsWith("OSS " + keyId + ":")) {
				error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
				return;
			}
		}
		if (path.indexOf('/') < 1 || path.contains("//")) {
			error(ex, 400, "InvalidObjectName", "The specified object is not valid.");
			return;
		}
		if ("PUT".equals(ex.getRequestMethod())) {
			objects.put(path, IOUtils.toByteArray(ex.getRequestBody()));
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			types.put(path, type == null ? "application/octet-stream" : type);
			// The ETag here is the hex of Arrays.hashCode over the body, whereas OSS gives the MD5
			// of the content for a simple PUT.
			ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(objects.get(path))) + "\"");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		// HEAD and DELETE are refused with 405 in this stub, although OSS serves both on objects.
		if (!"GET".equals(ex.getRequestMethod())) {
			error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
			return;
		}
		byte[] body = objects.get(path);
		if (body == null) {
			error(ex, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		String query = ex.getRequestURI().getRawQuery();
		String process = null;
		for (String part : query == null ? new String[0] : query.split("&")) {
			if (part.startsWith("x-oss-process=")) {
				process = URLDecoder.decode(part.substring("x-oss-process=".length()), "UTF-8");
			}
		}
		if (process != null) {
			Matcher resize = RESIZE.matcher(process);
			BufferedImage image = resize.matches() ? ImageIO.read(new ByteArrayInputStream(body)) : null;
			if (image == null) {
				error(ex, 400, "InvalidArgument", "The image process [" + process + "] is not supported for this object.");
				return;
			}
			int height = Integer.parseInt(resize.group(1));
			if (image.getHeight() > height) {
				String format = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Thumbnails.of(image).height(height).outputFormat("jpg".equals(format) ? "jpeg" : format).toOutputStream(out);
				body = out.toByteArray();
			}
		}
		Peers.reply(ex, 200, types.get(path), body);
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId><HostId>127.0.0.1</HostId></Error>")
				.getBytes("UTF-8");
		Peers.reply(ex, status, "application/xml", body);
	}
}

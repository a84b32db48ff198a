package com.norvevo.portal.common.util;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信接口请求工具：resultType=json 返回JSONObject；resultType=pic 下载媒体文件，
 * 存入 UPLOAD_DIRECTORY/weixin/openId/，返回含 floderName、fileName 的Map
 */
public class HttpRequestTools {

	private static Logger log = LoggerFactory.getLogger(HttpRequestTools.class);
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static HttpRequestTools instance;

	private HttpRequestTools() {
	}

	public static synchronized HttpRequestTools getInstance() {
		if (null == instance) {
			instance = new HttpRequestTools();
		}
		return instance;
	}

	/**
	 * 发送请求
	 * @param url 请求地址
	 * @param method GET、POST
	 * @param body 请求内容，为空时不发送
	 * @param params resultType：json或pic；pic时openId为存放目录
	 * @return json：JSONObject，失败时为null；pic：Map，成功时含floderName
	 */
	public Object httpRequest(String url, String method, String body, Map<String, String> params) {
		boolean pic = "pic".equals(params.get("resultType"));
		Map<String, String> fileMap = new HashMap<String, String>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (StrUtil.isNotNull(body)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			byte[] data = read(conn.getInputStream());
			String contentType = StrUtil.doNull(conn.getContentType(), "");
			if (!pic) {
				return JSONObject.fromObject(new String(data, "UTF-8"));
			}
			if (contentType.startsWith("text") || contentType.contains("json")) {
				log.error("媒体文件下载失败：" + new String(data, "UTF-8"));
				return fileMap;
			}
			String fileName = getFileName(conn.getHeaderField("Content-disposition"));
			String floderName = "weixin/" + new File(params.get("openId")).getName();
			File folder = new File(ConfigUtil.getInstance().findValueByKey("UPLOAD_DIRECTORY"), floderName);
			folder.mkdirs();
			Files.write(new File(folder, fileName).toPath(), data);
			fileMap.put("floderName", floderName.replace("/", "-"));
			fileMap.put("fileName", fileName);
		} catch (Exception e) {
			log.error("请求失败：" + e.getMessage());
			return pic ? fileMap : null;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
		return fileMap;
	}

	/**
	 * Content-disposition中的文件名，没有时按当前时间命名
	 */
	private String getFileName(String disposition) {
		String fileName = "";
		if (null != disposition && disposition.indexOf("filename=") != -1) {
			fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
			fileName = new File(fileName).getName();
		}
		return StrUtil.isNull(fileName) ? System.currentTimeMillis() + ".jpg" : fileName;
	}

	private byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}
}

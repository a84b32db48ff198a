package com.norvevo.client.common;

import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's SMS gateway client (Aliyun SMS): each message is appended as a line
 * "&lt;time&gt;\t&lt;mobile&gt;\t&lt;code&gt;" to the outbox file named by config key sms_outbox (default
 * java.io.tmpdir/portal-sms-outbox.txt), where a test or a person trying the portal reads it. The
 * answer has the gateway's keys requestId, code ("OK" when sent), bizId and message.
 */
public class SmsUtil {

	public static Map<String, String> sendSms(String mobile, String code) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("requestId", UUID.randomUUID().toString());
		if (mobile == null || mobile.trim().length() == 0 || "null".equals(mobile.trim())) {
			answer.put("code", "isv.MOBILE_NUMBER_ILLEGAL");
			answer.put("message", "非法手机号");
			return answer;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			append(outbox(), time + "\t" + oneLine(mobile.trim()) + "\t" + oneLine(code) + "\n");
		} catch (IOException e) {
			answer.put("code", "isp.SYSTEM_ERROR");
			answer.put("message", "短信发件箱写入失败：" + e.getMessage());
			return answer;
		}
		answer.put("code", "OK");
		answer.put("bizId", UUID.randomUUID().toString());
		answer.put("message", "OK");
		return answer;
	}

	static File outbox() {
		String path = ConfigUtil.getInstance().findValueByKey("sms_outbox");
		if (path == null || path.trim().length() == 0) {
			return new File(System.getProperty("java.io.tmpdir"), "portal-sms-outbox.txt");
		}
		return new File(path.trim());
	}

	private static synchronized void append(File file, String line) throws IOException {
		File folder = file.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
			throw new IOException("无法创建目录：" + folder);
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			out.write(line);
		} finally {
			out.close();
		}
	}

	private static String oneLine(String text) {
		return String.valueOf(text).replaceAll("[\\t\\r\\n]", " ");
	}
}

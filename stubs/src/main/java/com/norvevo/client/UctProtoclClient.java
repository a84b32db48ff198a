package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.util.Map;

import standin.Backend;
import standin.Store;

/**
 * Stand-in for the user centre's protocol client: its calls are answered by the in-process
 * backend stand-in.
 */
public class UctProtoclClient {
	private static final UctProtoclClient instance = new UctProtoclClient();

	public static UctProtoclClient getInstance() {
		return instance;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ResultEntity doService(String beanId, String methodKey, Map params) {
		return Backend.call(beanId, methodKey, params);
	}

	/** The address of a backend system from the settings urlKey and portKey. */
	public static InterfaceRegister getInterfaceRegister(String sysName, String urlKey, String portKey) {
		InterfaceRegister register = new InterfaceRegister();
		String url = ConfigUtil.getInstance().findValueByKey(urlKey);
		if (url.startsWith("http:") || url.startsWith("https:")) {
			register.setCallType(url.startsWith("https:") ? "https" : "http");
			register.setAddress(url + "/" + sysName + "/service/doService.action");
		} else {
			register.setCallType("socket");
			register.setAddress(StrUtil.doNull(url, "127.0.0.1"));
			register.setPort(ConfigUtil.getInstance().findValueByKey(portKey));
		}
		return register;
	}

	/** The next number of the sequence named by prefix: prefix followed by the count, len digits. */
	public ResultEntity getSeqNextValue(String prefix, int len, int type) {
		return new ResultEntity("true", "操作成功", prefix + Backend.pad(Store.get().nextSeq("seq_" + prefix), len));
	}
}

package com.norvevo.rpc.common;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.entity.InterfaceRegister;

import java.util.Map;

import standin.Backend;

/**
 * Stand-in for the RPC library's client: every service call is answered by the in-process
 * backend stand-in (standin.Backend), whatever address the register names.
 */
public class LoadRpcService {
	private static final LoadRpcService instance = new LoadRpcService();

	public static LoadRpcService service() {
		return instance;
	}

	/** The reply of beanId.methodKey(params); never null. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ResultEntity doServiceClient(String beanId, String methodKey, Map params, InterfaceRegister register) {
		return Backend.call(beanId, methodKey, params);
	}
}

package com.norvevo.rpc.common;

/**
 * Stand-in for the RPC library's settings: the protocol version the client announces.
 */
public class RpcUtil {
	private static final RpcUtil instance = new RpcUtil();
	private String version;

	public static RpcUtil getInstance() {
		return instance;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

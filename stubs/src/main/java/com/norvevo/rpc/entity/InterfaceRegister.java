package com.norvevo.rpc.entity;

import java.io.Serializable;

/**
 * Stand-in for the RPC library's address of a backend service: callType socket, http or https.
 */
public class InterfaceRegister implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String port;
	private String callType;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}

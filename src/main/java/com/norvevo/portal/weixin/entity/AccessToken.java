/*
 * Serializable holder for a token string and an integer expiresIn, each filled through its setter.
 */
package com.norvevo.portal.weixin.entity;

import java.io.Serializable;

/**
 * 微信接口调用凭证
 */
public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;
	private int expiresIn;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
}

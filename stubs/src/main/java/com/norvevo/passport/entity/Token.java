package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * Stand-in for the SSO passport token; userEname, email and mobile travel DES-encrypted.
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tokenId;
	private String userId;
	private String userEname;
	private String email;
	private String mobile;
	private String userType;
	private String loginInfo;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}
}

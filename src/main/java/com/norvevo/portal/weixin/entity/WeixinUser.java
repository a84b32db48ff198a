/*
 * Mutable bean for a user's basic profile, filled field by field through setters. subscribe is a
 * nullable Integer, while sex is a primitive int that reads 0 until it is set.
 */
package com.norvevo.portal.weixin.entity;

/**
 * 微信用户基本信息
 */
public class WeixinUser {
	private Integer subscribe;
	private String openid;
	private String nickname;
	private int sex;
	private String city;
	private String province;
	private String country;
	private String headimgurl;

	public void setSubscribe(Integer subscribe) {
		this.subscribe = subscribe;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}

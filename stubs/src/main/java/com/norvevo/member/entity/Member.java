package com.norvevo.member.entity;

import java.io.Serializable;

/**
 * Stand-in for the member service's member record.
 */
public class Member implements Serializable {
	private static final long serialVersionUID = 1L;
	private String memberId;
	private String userId;
	private String memberCname;
	private String memberType;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMemberCname() {
		return memberCname;
	}

	public void setMemberCname(String memberCname) {
		this.memberCname = memberCname;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
}

package com.norvevo.member.entity;

import java.io.Serializable;

/**
 * Stand-in for the member service's member role record.
 */
public class MemberRole implements Serializable {
	private static final long serialVersionUID = 1L;
	private String memberRoleId;
	private String memberId;
	private String roleEname;

	public String getMemberRoleId() {
		return memberRoleId;
	}

	public void setMemberRoleId(String memberRoleId) {
		this.memberRoleId = memberRoleId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getRoleEname() {
		return roleEname;
	}

	public void setRoleEname(String roleEname) {
		this.roleEname = roleEname;
	}
}

package com.norvevo.uct.common.entity;

import java.io.Serializable;

/**
 * Stand-in for the user centre's role record.
 */
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;
	private String roleId;
	private String roleEname;
	private String roleCname;
	private String orgId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleEname() {
		return roleEname;
	}

	public void setRoleEname(String roleEname) {
		this.roleEname = roleEname;
	}

	public String getRoleCname() {
		return roleCname;
	}

	public void setRoleCname(String roleCname) {
		this.roleCname = roleCname;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}

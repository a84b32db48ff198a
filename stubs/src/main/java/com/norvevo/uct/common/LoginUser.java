package com.norvevo.uct.common;

import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the user centre's signed-in user, kept in the session as loginUser.
 */
public class LoginUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userEname;
	private String userCname;
	private String userPass;
	private String userType;
	private String sysFlag;
	private String delStatus;
	private String email;
	private String mobile;
	private String orgId;
	private String orgEname;
	private String deptId;
	private String dataOrgIds;
	private String dataDeptIds;
	private User user;
	private Map<String, Act> actMap = new HashMap<String, Act>();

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

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSysFlag() {
		return sysFlag;
	}

	public void setSysFlag(String sysFlag) {
		this.sysFlag = sysFlag;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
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

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDataOrgIds() {
		return dataOrgIds;
	}

	public void setDataOrgIds(String dataOrgIds) {
		this.dataOrgIds = dataOrgIds;
	}

	public String getDataDeptIds() {
		return dataDeptIds;
	}

	public void setDataDeptIds(String dataDeptIds) {
		this.dataDeptIds = dataDeptIds;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Map<String, Act> getActMap() {
		return actMap;
	}

	public void setActMap(Map<String, Act> actMap) {
		this.actMap = actMap;
	}
}

package com.norvevo.api.vo;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * Stand-in for the maker's api.vo.ResultMsg: {flag, msg}; toString() is that JSON.
 */
public class ResultMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String flag;
	private String msg;

	public ResultMsg() {
	}

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return JSONObject.fromObject(this).toString();
	}
}

package com.norvevo.api.vo;

import java.io.Serializable;

/**
 * Stand-in for the maker's api.vo.ResultEntity: the reply of every backend call, result "true"
 * with the entity, or "false" with a message.
 */
public class ResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result = "false";
	private String message = "";
	private Object entity;

	public ResultEntity() {
	}

	public ResultEntity(String result, String message, Object entity) {
		this.result = result;
		this.message = message;
		this.entity = entity;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}
}

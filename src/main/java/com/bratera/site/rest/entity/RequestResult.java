package com.bratera.site.rest.entity;

import java.io.Serializable;

/**
 * 执行Json的结果类型
 * 
 */
public class RequestResult implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String res;

	private String msg;

	/**
	 * code is a string here, unlike the int codes used by ErrorCode, so it needs parsing before
	 * any such lookup.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getRes() {
		return res;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRes(String res) {
		this.res = res;
	}

}

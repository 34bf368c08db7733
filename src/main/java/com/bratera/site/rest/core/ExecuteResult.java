package com.bratera.site.rest.core;

/**
 * 接口执行结果: {"code":..,"msg":"..","res":..}. Gson fills the fields from the JSON keys of the
 * same names. Code 0 is success.
 *
 * A result built with the no-arg constructor and never filled reads as a failure: CommandManager
 * hands such an instance back whenever a request throws.
 */
public class ExecuteResult<T> {

	/** 结果码, 0 为成功 */
	private int code = -1;

	/** 结果信息 */
	private String msg = "网络连接失败,请检查网络或稍后再试";

	/** 业务数据 */
	private T res;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getRes() {
		return res;
	}
}

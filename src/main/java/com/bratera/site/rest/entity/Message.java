package com.bratera.site.rest.entity;

/**
 * One message category of the message tab. type is "sys", "order" or another value for money
 * messages; has_no_read_msg is the count of unread messages, 0 when all are read.
 */
public class Message {
	/** 消息类型 */
	private String type;
	/** 最新消息标题 */
	private String title;
	/** 最新消息时间 */
	private String time;
	/** 未读消息数 */
	private int has_no_read_msg;

	public int getHas_no_read_msg() {
		return has_no_read_msg;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setHas_no_read_msg(int has_no_read_msg) {
		this.has_no_read_msg = has_no_read_msg;
	}
}

package com.bratera.site.rest.entity;

/**
 * One system message; time stays the string the server sends.
 */
public class SystemMessage {
	private String content;

	private String msgid;

	private String time;

	private String title;

	public String getContent() {
		return content;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}
}

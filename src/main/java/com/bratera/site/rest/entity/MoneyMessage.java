/*
 * Holds one money message: a list of MoneyContent items plus created, link, msgid, time and title,
 * all kept as strings. Gson fills the fields by name, and any key missing from the response leaves
 * its field null.
 */
package com.bratera.site.rest.entity;

import java.util.List;

public class MoneyMessage {
	/**
	 * Null when the response omits content, so callers should check before iterating.
	 */
	private List<MoneyContent> content;

	/**
	 * created and time are independent strings; nothing here parses or relates them.
	 */
	private String created;

	private String link;

	private String msgid;

	private String time;

	private String title;

	public List<MoneyContent> getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getLink() {
		return link;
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

	public void setContent(List<MoneyContent> content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

package com.bratera.site.rest.entity;

/**
 * One order message. link is "" when there is no detail page; time stays the string the server
 * sends.
 */
public class OrderMessage {
	private String content;

	/** 商品缩略图地址 */
	private String goods_thumb;

	private String link;

	private String msgid;

	private String time;

	private String title;

	public String getContent() {
		return content;
	}

	public String getGoods_thumb() {
		return goods_thumb;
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
}

package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.Message;

import java.util.List;

/**
 * The message categories of the message tab, one entry per type.
 */
public class MessageEntityList {
	private List<Message> messageList;

	public List<Message> getMessageList() {
		return messageList;
	}
}

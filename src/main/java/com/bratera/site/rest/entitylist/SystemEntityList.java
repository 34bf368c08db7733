package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.SystemMessage;

import java.util.List;

/**
 * One page of system messages.
 */
public class SystemEntityList {
	private List<SystemMessage> messageList;

	public List<SystemMessage> getMessageList() {
		return messageList;
	}
}

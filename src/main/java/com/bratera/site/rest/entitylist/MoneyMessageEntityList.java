package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.MoneyMessage;

import java.util.List;

/**
 * One page of money messages.
 */
public class MoneyMessageEntityList {
	private List<MoneyMessage> messageList;

	public List<MoneyMessage> getMessageList() {
		return messageList;
	}
}

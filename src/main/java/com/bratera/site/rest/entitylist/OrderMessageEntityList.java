package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.OrderMessage;

import java.util.List;

/**
 * One page of order messages.
 */
public class OrderMessageEntityList {
	private List<OrderMessage> messageList;

	public List<OrderMessage> getMessageList() {
		return messageList;
	}
}

/*
 * Payload of systemBootad: a list of advertisements plus a string named next. Either field is null
 * when its key is missing from the response.
 */
package com.bratera.site.rest.entity;

import java.util.List;

public class BootadEntity {
	
	private List<AdvertisementEntity> list;
	
	private String next;

	public List<AdvertisementEntity> getList() {
		return list;
	}

	public String getNext() {
		return next;
	}

	public void setList(List<AdvertisementEntity> list) {
		this.list = list;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

package com.bratera.site.rest.entity;

/**
 * Upload answer: the addresses of the stored files. Callers use the first one.
 */
public class UrlEntity {
	private String[] url;

	public String[] getUrl() {
		return url;
	}
}

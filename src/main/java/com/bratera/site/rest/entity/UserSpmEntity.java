package com.bratera.site.rest.entity;

/**
 * The user's spm data: params is a ready query string that callers append to the share link.
 */
public class UserSpmEntity {
	private String params;

	public String getParams() {
		return params;
	}
}

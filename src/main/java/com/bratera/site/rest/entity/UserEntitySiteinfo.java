package com.bratera.site.rest.entity;

/**
 * The nested siteinfo object of UsersEntity, with three strings: duetime, isagent and shopopend.
 * Because the values are strings rather than booleans or dates, callers compare or parse the text
 * themselves.
 */
public class UserEntitySiteinfo {
	private String duetime;

	private String isagent;

	private String shopopend;

	public String getDuetime() {
		return duetime;
	}

	public String getIsagent() {
		return isagent;
	}

	public String getShopopend() {
		return shopopend;
	}

	public void setDuetime(String duetime) {
		this.duetime = duetime;
	}

	public void setIsagent(String isagent) {
		this.isagent = isagent;
	}

	public void setShopopend(String shopopend) {
		this.shopopend = shopopend;
	}
}

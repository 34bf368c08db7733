package com.bratera.site.rest.entity;

/**
 * Payload of myparent. level and uid are ints that default to 0 when missing, so 0 cannot be told
 * apart from an absent value. logo, mobile and nickname stay null when missing.
 */
public class ReferrerEntity {
	private int level;
	private String logo;
	private String mobile;
	private String nickname;
	private int uid;

	public int getLevel() {
		return level;
	}

	public String getLogo() {
		return logo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public int getUid() {
		return uid;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}

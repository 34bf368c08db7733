package com.bratera.site.rest.entity;

/**
 * Payload of myinfo, decoded by Gson matching field names to JSON keys, including the underscored
 * default_addr and parent_name. siteinfo is decoded as a nested UserEntitySiteinfo and is null
 * when the key is absent. The int fields level, sex and uid default to 0 when missing, so a zero
 * may mean absent.
 */
public class UsersEntity {
	/**
	 * Kept as raw text; nothing here checks or parses the date format.
	 */
	private String birthday;
	/** 市 */
	private String city;
	/** 地址ID */
	private String default_addr;
	/**
	 * Same int type as ReferrerEntity.level.
	 */
	private int level;
	/** 用户头像 */
	private String logo;
	/** 手机号码 */
	private String mobile;
	/** 昵称 */
	private String nickname;
	/** 推荐人昵称 */
	private String parent_name;
	/** 省 */
	private String province;
	/** 性别 */
	private int sex;
	
	/**
	 * Null when the response has no siteinfo object, so check it before reading its fields.
	 */
	private UserEntitySiteinfo siteinfo;
	/** 用户ID */
	private int uid;
	/** 微信二维码 */
	private String wxqr;
	
	public String getBirthday() {
		return birthday;
	}
	public String getCity() {
		return city;
	}
	public String getDefault_addr() {
		return default_addr;
	}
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
	public String getParent_name() {
		return parent_name;
	}
	public String getProvince() {
		return province;
	}
	public int getSex() {
		return sex;
	}
	public UserEntitySiteinfo getSiteinfo() {
		return siteinfo;
	}
	public int getUid() {
		return uid;
	}
	public String getWxqr() {
		return wxqr;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setDefault_addr(String default_addr) {
		this.default_addr = default_addr;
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
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	
	
	/**
	 * Setters only store values; no validation or normalisation happens in this class.
	 */
	public void setProvince(String province) {
		this.province = province;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setSiteinfo(UserEntitySiteinfo siteinfo) {
		this.siteinfo = siteinfo;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setWxqr(String wxqr) {
		this.wxqr = wxqr;
	}
	
}

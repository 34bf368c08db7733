package com.bratera.site.rest.entity;

/**
 * Login answer: the session token, its expiry and the user block. expired stays the string the
 * server sends.
 */
public class LoginEntity {
	/** 登录令牌 */
	private String token;
	/** 过期时间 */
	private String expired;
	/** 用户信息 */
	private UserInfo userinfo;

	public String getExpired() {
		return expired;
	}

	public String getToken() {
		return token;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	/**
	 * uid is a string here, as ParamManager keeps it.
	 */
	public static class UserInfo {
		/** 用户ID */
		private String uid;

		public String getUid() {
			return uid;
		}
	}
}

/*
 * Carries the user details returned after a third-party login; GSON sets the fields by name, so
 * each field name, underscores included, must match its JSON key, and callers can only read them.
 */
package com.norletix.www.kouyuxiu.obj;

/**
 * 与GSON相匹配的Bean类,第三方登录返回的用户信息
 */
public class SocialLoginData {
	private String username;
	private String tinyurl;
	private String media_type;
	private String media_uid;
	private String social_uid;

	public String getUsername() {
		return username;
	}

	public String getTinyurl() {
		return tinyurl;
	}

	public String getMedia_type() {
		return media_type;
	}

	public String getMedia_uid() {
		return media_uid;
	}

	public String getSocial_uid() {
		return social_uid;
	}
}

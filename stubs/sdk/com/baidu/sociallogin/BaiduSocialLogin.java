/*
 * 替身(stand-in): 百度社会化登录 SDK 的 BaiduSocialLogin。
 * 真实的登录服务(新浪微博、腾讯微博)在这里无法获得:authorize 不连接任何服务,
 * 直接为该分享类型生成并保存一个令牌,然后像 getUserInfoWithShareType 一样返回用户信息。
 * 只有本应用调用到的成员。
 */
package com.baidu.sociallogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.social.core.BaiduSocialException;
import com.baidu.social.core.BaiduSocialListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BaiduSocialLogin {

	/** 用户头像地址,由服务器替身提供 */
	private static final String AVATAR_URL = "http://www.audioclass.example/android/kouyubao/avatar.png";
	private static BaiduSocialLogin instance = null;
	private Context context = null;
	private Map<String, String> sso = new HashMap<String, String>();

	private BaiduSocialLogin() {
	}

	/**
	 * The apiKey is ignored, and each call replaces the stored context with the application
	 * context; the real SDK uses the key to identify the app to Baidu.
	 */
	public static synchronized BaiduSocialLogin getInstance(Context context, String apiKey) {
		if (instance == null) {
			instance = new BaiduSocialLogin();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void supportQQSso(String appId) {
		sso.put("qqweibo", appId);
	}

	public void supportWeiBoSso(String appKey) {
		sso.put("sinaweibo", appKey);
	}

	private SharedPreferences tokens() {
		return context.getSharedPreferences("baidu_social_tokens", Context.MODE_PRIVATE);
	}

	public boolean isAccessTokenValid(String shareType) {
		return tokens().contains(shareType);
	}

	public void authorize(Activity activity, String shareType, BaiduSocialListener listener) {
		String token = UUID.randomUUID().toString();
		tokens().edit().putString(shareType, token).commit();
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("media_type", shareType);
		listener.onAuthComplete(values);
		getUserInfoWithShareType(activity, shareType, listener);
	}

	public void getUserInfoWithShareType(Context context, String shareType, BaiduSocialListener listener) {
		String token = tokens().getString(shareType, null);
		if (token == null) {
			listener.onError(new BaiduSocialException("access token of " + shareType + " is invalid"));
			return;
		}
		// The uid comes from the random token's hash rather than from a real account; a hash of
		// -123456789 gives 123456789 % 100000 = 56789.
		String uid = String.valueOf(Math.abs(token.hashCode()) % 100000);
		String username = escape("网友" + uid);
		listener.onApiComplete("{\"username\":\"" + username + "\",\"tinyurl\":\"" + AVATAR_URL
				+ "\",\"media_type\":\"" + shareType + "\",\"media_uid\":\"" + uid
				+ "\",\"social_uid\":\"" + token + "\"}");
	}

	public void cleanAllAccessToken() {
		tokens().edit().clear().commit();
	}

	/** 与真实服务一样,把非 ASCII 字符写成 \\uXXXX */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}

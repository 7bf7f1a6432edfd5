/*
 * Logs a statistics event on click, then fetches user info with the stored "sinaweibo" token if it
 * is still valid, or starts authorization otherwise; both paths report to a new UserInfoListener.
 */
package com.norletix.www.kouyuxiu.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.sociallogin.BaiduSocialLogin;

/**
 *登录新浪微博监听
 */
public class LoginSinaWeiboListener implements View.OnClickListener {
	private Context context;
	private BaiduSocialLogin socialLogin;

	public LoginSinaWeiboListener(Context context, BaiduSocialLogin socialLogin) {
		this.context = context;
		this.socialLogin = socialLogin;
	}

	@Override
	public void onClick(View v) {
        StatService.onEvent(context, "sina_login", "新浪登录", 1);
		if (socialLogin.isAccessTokenValid("sinaweibo")) {
			socialLogin.getUserInfoWithShareType(context,
					"sinaweibo",
					new UserInfoListener(context));
		} else {
			// The cast needs the Context to be an Activity, or this line throws
			// ClassCastException.
			socialLogin.authorize((Activity) context,
					"sinaweibo", new UserInfoListener(
							context));
		}
	}

}

/*
 * Logs a statistics event on click, then fetches user info with the stored "qqweibo" token if it
 * is still valid, or starts authorization otherwise; both paths report to a new UserInfoListener.
 */
package com.norletix.www.kouyuxiu.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.sociallogin.BaiduSocialLogin;

/**
 *登录腾讯微博监听器
 */
public class LoginTecentWeiboListener implements View.OnClickListener {

	private Context context;
	private BaiduSocialLogin socialLogin;

	public LoginTecentWeiboListener(Context context,
			BaiduSocialLogin socialLogin) {
		this.context = context;
		this.socialLogin = socialLogin;
	}

	@Override
	public void onClick(View v) {
        StatService.onEvent(context, "tecent_weibo_login", "腾讯微博登录", 1);
		if (socialLogin.isAccessTokenValid("qqweibo")) {
			socialLogin.getUserInfoWithShareType(context,
					"qqweibo",
					new UserInfoListener(context));
		} else {
			// The cast needs the Context to be an Activity, or this line throws
			// ClassCastException.
			socialLogin.authorize((Activity) context,
					"qqweibo", new UserInfoListener(
							context));
		}
	}

}

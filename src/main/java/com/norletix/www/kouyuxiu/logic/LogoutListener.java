/*
 * On click it logs a statistics event, clears all stored social-login tokens, blanks the saved
 * username and broadcasts a logout flag, so any receiver registered for that action learns of the
 * logout.
 */
package com.norletix.www.kouyuxiu.logic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.sociallogin.BaiduSocialLogin;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

/**
 *注销帐号监听器
 */
public class LogoutListener implements View.OnClickListener {
	private Context context;
	private BaiduSocialLogin socialLogin;
	private UserConfigDatas config = null;

	public LogoutListener(Context context, BaiduSocialLogin socialLogin) {
		this.context = context;
		this.socialLogin = socialLogin;
		config = new UserConfigDatas(context);
	}

	@Override
	public void onClick(View v) {
        StatService.onEvent(context, "logout", "退出登录", 1);
		socialLogin.cleanAllAccessToken();
		// An empty username, not a removed key, is what gets stored for a logged-out user.
		config.save("username", "");
		Intent intent = new Intent();
		intent.setAction("com.norletix.receiver.CONTENTRECEIVER");
		intent.putExtra("flag", "logout");
		context.sendBroadcast(intent);
	}
}

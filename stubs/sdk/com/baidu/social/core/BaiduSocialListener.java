/*
 * 替身(stand-in): 百度社会化登录 SDK 的回调接口,只有本应用实现的三个方法。
 */
package com.baidu.social.core;

import android.os.Bundle;

public interface BaiduSocialListener {

	void onAuthComplete(Bundle values);

	void onApiComplete(String responses);

	void onError(BaiduSocialException e);
}

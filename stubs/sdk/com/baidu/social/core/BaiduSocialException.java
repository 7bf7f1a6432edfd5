/*
 * 替身(stand-in): 百度社会化登录 SDK 的异常类。
 */
package com.baidu.social.core;

public class BaiduSocialException extends Exception {

	public BaiduSocialException(String message) {
		super(message);
	}
}

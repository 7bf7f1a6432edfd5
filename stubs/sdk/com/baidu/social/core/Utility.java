/*
 * 替身(stand-in): 百度社会化登录 SDK 的 Utility,只有本应用调用的 decodeUnicode。
 */
package com.baidu.social.core;

public class Utility {

	/**
	 * 把文本中的 Unicode 转义(反斜杠、u 和四位十六进制数)还原为对应的字符,其余内容原样保留
	 */
	public static String decodeUnicode(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u'
					&& text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}
}

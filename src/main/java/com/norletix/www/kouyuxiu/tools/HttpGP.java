/*
 * Blocking HTTP helpers: a GET or a form-encoded POST opens an HttpURLConnection, and both hand it
 * to readString, which reads the whole response body and decodes it as UTF-8 text.
 */
package com.norletix.www.kouyuxiu.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http的get和post请求工具类,注意:该类在子线程中使用
 *
 */
public class HttpGP {

	/**
	 * 以get方式请求,返回响应的文本内容
	 * @param url 网络地址
	 * @throws IOException 请求失败时抛出
	 */
	public String getStringWithGet(String url) throws IOException {
		// openConnection only prepares the request; the default GET is sent when readString asks
		// for the input stream.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return readString(conn);
	}

	/**
	 * 以post方式请求,返回响应的文本内容
	 * @param url 网络地址
	 * @param params 表单参数,如 a=1&b=2
	 * @throws IOException 请求失败时抛出
	 */
	public String getStringWithPost(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream ostream = conn.getOutputStream();
		ostream.write(params.getBytes("UTF-8"));
		ostream.close();
		return readString(conn);
	}

	private String readString(HttpURLConnection conn) throws IOException {
		// For an error status such as 404, getInputStream throws an IOException, which reaches the
		// caller.
		InputStream istream = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte []buffer = new byte[512];
		int len = 0;
		while((len = istream.read(buffer))!=-1) {
			bos.write(buffer, 0, len);
		}
		istream.close();
		conn.disconnect();
		// Decoding once at the end keeps multi-byte UTF-8 characters intact even when one is split
		// across two 512-byte reads.
		return bos.toString("UTF-8");
	}
}

/*
 * Blocking HTTP download that streams a URL into a file under FileManager's root. It records the
 * reported content length in total and adds each chunk to progress, so another thread can poll
 * getDownloadProgress against getTotal while download runs.
 */
package com.norletix.www.kouyuxiu.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载文件的工具类,注意:该类在子线程中使用
 *
 */
public class HttpDownloader {
	private int progress;
	private int total;
	
	/**
	 * 阻塞式方法，有异常就抛出
	 * @param url 网络地址
	 * @param path 相对路径
	 * @param fileName  文件名
	 * @throws MalformedURLException
	 * @throws IOException 
	 */
	public void download(String url,String path,String fileName) throws MalformedURLException, IOException {
		URL urlobj = new URL(url);
		URLConnection conn = urlobj.openConnection();
		// getContentLength gives -1 when the server sends no length, so total can be -1.
		total = conn.getContentLength();
		InputStream istream = conn.getInputStream();
		byte []buffer = new byte[512];
		int len = 0;
		// createFile also makes missing folders, and its false result for an existing file is
		// ignored; the stream below then overwrites that file.
		FileManager.createFile(path, fileName);
		OutputStream ostream = new FileOutputStream(FileManager.getPath(path,fileName));
		while((len = istream.read(buffer))!=-1) {
			ostream.write(buffer, 0, len);
			// progress is never reset, so a second download on the same instance keeps counting
			// from the first one's total.
			progress += len;
		}
		ostream.close();
		istream.close();
	}
	
	/**
	 * 获得下载到的进度,并且数值会累加
	 * @return 该方法一般在循环中使用,只要下载正在进行,就不断获得到当前下载的进度
	 */
	public int getDownloadProgress() {
		return progress;
	}
	
	public int getTotal() {
		return total;
	}
	
	
}

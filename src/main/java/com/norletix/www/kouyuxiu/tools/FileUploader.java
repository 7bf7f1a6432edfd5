/*
 * Uploads one caller-supplied stream to an FTP server with Apache Commons Net. upload() connects,
 * logs in and checks the reply code, changes to serverpath, and stores the stream under fileName
 * in binary passive mode. In every case it closes the stream and disconnects afterwards, so each
 * instance handles one upload.
 */
package com.norletix.www.kouyuxiu.tools;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 文件数据的上传工具类
 *
 */
public class FileUploader {
	private String host;
	private int port;
	private String username;
	private String password;
	private String serverpath;
	private String fileName;
	private InputStream is;
	
	/**
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param serverpath
	 * @param fileName 服务器端保存的文件名
	 * @param is 要上传的数据流
	 */
	public FileUploader(String host, int port, String username, String password, String serverpath,String fileName,InputStream is) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.serverpath = serverpath;
		this.fileName = fileName;
		this.is = is;
	}
	
	/**
	 * 该方法应该放置到子线程中进行使用
	 * @return
	 */
	public boolean upload(){
		boolean success = false;
		FTPClient ftp = new FTPClient();
		try {
			// The encoding is set before connect so commands and file names are sent as GBK.
			ftp.setControlEncoding("GBK"); 
			ftp.connect(host, port);// 连接FTP服务器
			ftp.login(username, password);// 登录
			int reply = ftp.getReplyCode();
			// This reply code follows the login call, so a rejected login returns false here.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				return success;
			}
			boolean inServerpath = ftp.changeWorkingDirectory(this.serverpath);
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftp.setBufferSize(1);
			
			// Because of &&, storeFile is not called when the directory change failed, and the
			// result is false.
			success = inServerpath && ftp.storeFile(this.fileName, is);// 服务器存下文件才算成功
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				// The caller's stream is always closed here, even when the connection or login
				// fails.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ftp.isConnected()) {
				// logout and disconnect each have their own try, so a failed logout still leads to
				// disconnect.
				try {
					ftp.logout();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ftp.disconnect();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return success;
	}
	
}

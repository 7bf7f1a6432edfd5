/*
 * Extracts every entry of a zip archive into a target folder, recreating its folder structure, and
 * reports success as a boolean instead of throwing.
 */
package com.norletix.www.kouyuxiu.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩工具类
 *
 */
public class ZipTool {

	/**
	 * 将压缩文件中的所有条目解压到指定目录
	 * @param zipfile 压缩文件的绝对路径
	 * @param targetFolder 解压目标目录的绝对路径
	 * @return 返回true表示解压成功,false表示解压失败
	 */
	public static boolean unZip(String zipfile, String targetFolder) {
		try {
			ZipFile zip = new ZipFile(zipfile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte []buffer = new byte[1024];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come without a separate folder entry, so its parent folders are
				// created here.
				file.getParentFile().mkdirs();
				InputStream istream = zip.getInputStream(entry);
				OutputStream ostream = new FileOutputStream(file);
				int len = 0;
				while ((len = istream.read(buffer)) != -1) {
					ostream.write(buffer, 0, len);
				}
				ostream.close();
				istream.close();
			}
			zip.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

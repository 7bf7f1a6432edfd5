package com.norletix.www.kouyuxiu.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文件管理类.封装了所有的文件操作事务,内部成员都是静态成员,外部访问静态调用
 *
 */
public class FileManager {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/tingclass_kouyuxiu/";
	
	/**
	 * 创建目录
	 * @param path 结尾没有/时会自动补上
	 * @return 返回true表示创建成功,false表示创建失败
	 */
	public static boolean createDir(String path) {
		if(!path.endsWith("/")) {
			path += "/";
		}
		File file = new File(ROOT+path);
		return file.mkdirs();
	}

	/**
	 * 创建一个新的文件
	 * @param path
	 * @param fileName
	 * @return true 表示创建成功
	 * @throws IOException 
	 */
	public static boolean createFile(String path,String fileName) throws IOException {
		File file = new File(ROOT+path);
		if(!file.exists()) {
			file.mkdirs();
		}
		File file2 = new File(ROOT+path+fileName);
		return file2.createNewFile();
	}
	
	
	
	/**
	 * 指定路径和文件名称,获取到对应的绝对路径
	 * @param path
	 * @param fileName 如果为空,表示当前为一个文件夹路径
	 * @return 返回获得到的绝对路径
	 */
	public static String getPath(String path,String fileName) {
		File file;
		if(fileName == null) {
			file = new File(ROOT+path);
		}else {
			file = new File(ROOT+path+fileName);
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 通过相对路径或文件名,获取到文件的完整路径
	 * @param file 相对路径或文件名
	 * @return 返回对象的完整路径
	 */
	public static String getPath(String file) {
		File file2 = new File(ROOT+file);
		return file2.getAbsolutePath();
	}
	
	/**
	 * 判断相应路径是否存在
	 * @param pathorfile
	 * @return 返回true表示文件或者路径存在
	 */
	public static boolean isExists(String pathorfile) {
		File file = new File(ROOT+pathorfile);
		return file.exists();
	}
	
	/**
	 * 将文件内容转为字符串
	 * @param path
	 * @param fileName
	 * @return
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static String getFileContents(String path,String fileName) throws FileNotFoundException, IOException {
		File file = new File(ROOT+path+fileName);
		char []buffer = new char[128];
		int len = 0;
		FileReader fr = new FileReader(file);
		StringBuffer sb = new StringBuffer();
		while((len = fr.read(buffer))!=-1) {
			sb.append(buffer, 0, len);
		}
		fr.close();
		return sb.toString();
	}
	
	/**
	 * 删除指定路径文件
	 * @param path 要删除文件所在的路径
	 * @param fileName 要删除的文件名称
	 * @return 删除成功放回true，否则返回false
	 */
	public static boolean deleteFile(String path,String fileName) {
		File file = new File(ROOT+path+fileName);
		return file.delete();
	}
	
	/**
	 * 拷贝文件方法
	 * @param src 要拷贝文件的相对路径
	 * @param des 拷贝文件到指定位置的相对路径
	 * @return 返回true表示拷贝成功,否则返回false
	 */
	public static boolean copyFile(String src,String des) {
		boolean result = false;
		String fileSrc = getPath(src);
		String fileDes = getPath(des);
		try {
			FileInputStream fis = new FileInputStream(new File(fileSrc));
			FileOutputStream fos = new FileOutputStream(new File(fileDes));
			byte []buffer = new byte[1024];
			int len = 0;
			while((len = fis.read(buffer))!=-1) {
				fos.write(buffer, 0, len);
			}
			fis.close();
			fos.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}

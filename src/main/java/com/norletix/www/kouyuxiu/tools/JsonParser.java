/*
 * Gson wrappers: parseObj maps JSON to any class given at the call, and the two list methods map a
 * JSON array to lesson items or server audio records. Each call builds a new Gson.
 */
package com.norletix.www.kouyuxiu.tools;

import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.obj.ServerAudioRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * json解析类,封装解析方法,外部只需要调用解析某些特定数据的方法即可
 */
public class JsonParser {
	/**
	 * 将Json数据转为指定的对象,使用泛型
	 * @param jsonString 要解析的Json数据
	 * @param clazz 要转为的对象类
	 * @return 返回转化得到的对象
	 */
	public <T> T parseObj(String jsonString,Class<T> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, clazz);
	}
	
	/**
	 * 将Json数据转化为List类型的列表数据
	 * @param jsonString
	 * @return
	 */
	public List<LessonListItem> parseLessonList(String jsonString) {
		List<LessonListItem> list = new ArrayList<LessonListItem>();
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<LessonListItem> type argument that a
		// class literal would lose. The earlier ArrayList is replaced, so empty input gives Gson's
		// null rather than an empty list.
		list = gson.fromJson(jsonString, new TypeToken<List<LessonListItem>>() {}.getType());
		return list;
	}
	
	/**
	 * 将JSON数据解析为服务器录音记录数据
	 * @param jsonString
	 * @return
	 */
	public List<ServerAudioRecord> parseAudioRecord(String jsonString) {
		List<ServerAudioRecord> list = new ArrayList<ServerAudioRecord>();
		Gson gson = new Gson();
		list = gson.fromJson(jsonString, new TypeToken<List<ServerAudioRecord>>() {}.getType());
		return list;
	}
}

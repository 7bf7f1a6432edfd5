/*
 * Holds one uploaded recording as parsed by GSON, which fills the private fields by matching their
 * names to the JSON keys, so renaming a field stops that key from being read. Only getters exist,
 * so values are fixed once parsed.
 */
package com.norletix.www.kouyuxiu.obj;

/**
 * 与GSON相匹配的Bean类,服务器端网友录音记录
 */
public class ServerAudioRecord {
	private int maxid;
	private int lessonid;
	private String avatarurl;
	private String uptime;
	private String audiofile;
	private int cai;
	private int ding;

	public int getMaxid() {
		return maxid;
	}

	public int getLessonid() {
		return lessonid;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getUptime() {
		return uptime;
	}

	public String getAudiofile() {
		return audiofile;
	}

	public int getCai() {
		return cai;
	}

	public int getDing() {
		return ding;
	}
}

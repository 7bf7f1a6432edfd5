/*
 * Plain data holder that Gson fills by reflection from lesson-list JSON;
 * JsonParser.parseLessonList turns a JSON array into a list of these, and the getters and setters
 * only read and write the six fields.
 */
package com.norletix.www.kouyuxiu.obj;

/**
 * 与GSON相匹配的Bean类，实现正确的Json解析
 */
public class LessonListItem {
	/**
	 * Gson matches these fields to JSON keys by their exact names, so renaming a field leaves it
	 * at its default value when parsing.
	 */
	private int catid;
	private int lessonid;
	private String title;
	private int stageid;
	private int isfinish;
	private String mediafile;

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public int getStageid() {
		return stageid;
	}

	public void setStageid(int stageid) {
		this.stageid = stageid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLessonid() {
		return lessonid;
	}

	public void setLessonid(int lessonid) {
		this.lessonid = lessonid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getMediafile() {
		return mediafile;
	}

	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}
}

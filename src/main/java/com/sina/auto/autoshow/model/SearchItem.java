/*
 * Holds one search entry: a title, hint text, a tag string, and two ints, image and type, that
 * callers set.
 */
package com.sina.auto.autoshow.model;

/** 搜索项 */
public class SearchItem {
	private String title;
	private String hint;
	/**
	 * image is an int, not an address string like the image fields in the other models.
	 */
	private int image;
	private int type;
	private String tag;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}

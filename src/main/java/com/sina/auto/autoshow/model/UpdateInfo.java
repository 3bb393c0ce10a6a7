/*
 * Holds the result of a version check as three plain strings, update, url and txt, with no parsing
 * done here.
 */
package com.sina.auto.autoshow.model;

/** 版本更新信息 */
public class UpdateInfo {
	private String update;
	private String url;
	private String txt;
	public String getUpdate() {
		return update;
	}
	public void setUpdate(String update) {
		this.update = update;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
}

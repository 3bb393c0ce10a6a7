/*
 * Holds one navigation state: the raw JSON text, two lists of key-value rows, a current position
 * and a subtitle. The accessors do no checks and make no copies, so the lists returned are the
 * same objects that were stored.
 */
package com.sina.auto.autoshow.model;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryNavigation {
	private String json;
    private ArrayList<HashMap<Object, Object>> navMap;
    private ArrayList<HashMap<Object, Object>> tagMap;
    /**
     * Nothing ties curPosition to either list's size; it stays 0 until set.
     */
    private int curPosition;
    private String subTitle;
    public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public ArrayList<HashMap<Object, Object>> getNavMap() {
		return navMap;
	}
	public void setNavMap(ArrayList<HashMap<Object, Object>> navMap) {
		this.navMap = navMap;
	}
	public ArrayList<HashMap<Object, Object>> getTagMap() {
		return tagMap;
	}
	public void setTagMap(ArrayList<HashMap<Object, Object>> tagMap) {
		this.tagMap = tagMap;
	}
	public int getCurPosition() {
		return curPosition;
	}
	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
    
}

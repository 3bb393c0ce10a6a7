/*
 * Pairs an int type with an untyped map of values for one navigation button; keys and values are
 * not checked.
 */
package com.sina.auto.autoshow.model;

import java.util.HashMap;

/** 导航按钮数据 */
public class Navigation {
	private HashMap<Object, Object> hashMap;
	private int type;
	public HashMap<Object, Object> getHashMap() {
		return hashMap;
	}
	public void setHashMap(HashMap<Object, Object> hashMap) {
		this.hashMap = hashMap;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}

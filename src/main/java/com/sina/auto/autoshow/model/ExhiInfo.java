/*
 * Holds a hall or booth entry with an id, name and sort key. It may also hold a list of child
 * entries of the same type, forming a tree of any depth.
 */
package com.sina.auto.autoshow.model;

import java.util.ArrayList;

/** 展馆/展台 */
public class ExhiInfo {
	private String classid;
	private String name;
	private String sortKey;
	/**
	 * infos is null until set, and the getter returns the stored list itself, not a copy.
	 */
	private ArrayList<ExhiInfo> infos;
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public ArrayList<ExhiInfo> getInfos() {
		return infos;
	}
	public void setInfos(ArrayList<ExhiInfo> infos) {
		this.infos = infos;
	}
}

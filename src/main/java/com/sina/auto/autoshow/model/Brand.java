/*
 * Holds one brand's data as plain string fields: classId, name, eName, image address, sort key,
 * and the id and name of the hall it belongs to. Nothing is checked or derived, and every field
 * stays null until it is set.
 */
package com.sina.auto.autoshow.model;

/** 品牌 */
public class Brand {
	private String classId;
	private String name;
	private String eName;
	private String imageUrl;
	/**
	 * sortKey is a string, so any ordering by it is textual unless callers convert it.
	 */
	private String sortKey;
	private String hallName;
	private String hallId;
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String geteName() {
		return eName;
	}
	public void seteName(String eName) {
		this.eName = eName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getHallName() {
		return hallName;
	}
	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
	public String getHallId() {
		return hallId;
	}
	public void setHallId(String hallId) {
		this.hallId = hallId;
	}
}

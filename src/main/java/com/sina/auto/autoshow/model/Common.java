/*
 * Holds one list item for the car and model lists: a name, full and small image addresses, a
 * number, and the hdId, modelId and uid values that link the item to other records.
 */
package com.sina.auto.autoshow.model;

/** 香车/美女列表项 */
public class Common {
	private String hdId;
	private String name;
	private String imageUrl;
	private String smallImageUrl;
	/**
	 * number is kept as a string and is not parsed here.
	 */
	private String number;
	private String modelId;
	private String uid;
	/**
	 * The accessors use HDId casing while the field is named hdId.
	 */
	public String getHDId() {
		return hdId;
	}
	public void setHDId(String hdId) {
		this.hdId = hdId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getSmallImageUrl() {
		return smallImageUrl;
	}
	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}

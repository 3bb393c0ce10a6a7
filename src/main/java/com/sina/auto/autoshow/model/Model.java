/*
 * Holds one model photo's data: ids for the model, the focus item, the photo and the user, plus a
 * name, image address, text and a data count. All are plain fields with no checks.
 */
package com.sina.auto.autoshow.model;

/** 车模图片 */
public class Model {
	private String modelId;
	private String focusId;
	private String name;
	private String photoId;
	private String imageUrl;
	private String uid;
	private String text;
	/**
	 * dataNum is the only number; it starts at 0 when unset, so 0 cannot be told apart from a
	 * missing value.
	 */
	private int dataNum;
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public String getFocusId() {
		return focusId;
	}
	public void setFocusId(String focusId) {
		this.focusId = focusId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getDataNum() {
		return dataNum;
	}
	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
}

/*
 * Carries what to share (file, title, photo id, classid, gid) from one screen to another. It is
 * Serializable so that ShareUI can read it back from the intent with getSerializableExtra.
 */
package com.sina.auto.autoshow.model;

import java.io.Serializable;

/** 分享内容 */
public class Share implements Serializable {
	/**
	 * A fixed serial id, so serialized copies keep matching this class as long as the id is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String file;
	private String title;
	private String photoId;
	private String classid;
	private String gid;
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
}

/*
 * Holds the hall and booth, an id and a name for each, to move to next. All four are plain
 * strings, null until set, and nothing keeps the booth tied to the hall.
 */
package com.sina.auto.autoshow.model;

/** 下一个展馆/展台 */
public class NextExhiInfo {
	private String hallId;
	private String hallName;
	private String boothId;
	private String boothName;
	public String getHallId() {
		return hallId;
	}
	public void setHallId(String hallId) {
		this.hallId = hallId;
	}
	public String getHallName() {
		return hallName;
	}
	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
	public String getBoothId() {
		return boothId;
	}
	public void setBoothId(String boothId) {
		this.boothId = boothId;
	}
	public String getBoothName() {
		return boothName;
	}
	public void setBoothName(String boothName) {
		this.boothName = boothName;
	}
}

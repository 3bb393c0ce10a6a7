/*
 * Holds the data for one car picture: where it is shown (hall and booth ids and names), its class
 * and type, price text with a min/max range, keyword arrays, and photo identity. Every field is a
 * plain slot with no checks or defaults beyond Java's: strings and arrays start null, ints start
 * 0.
 */
package com.sina.auto.autoshow.model;

/** 车辆图片 */
public class Car {
	private String classId;
	private String name;
	private String imageUrl;
	private String boothId;
	private String boothName;
	private String hallId;
	private String hallName;
	/**
	 * type is an int while cartype is a String; the two are stored separately and nothing here
	 * links them.
	 */
	private int type;
	private String cartype;
	/**
	 * Prices are strings, so comparing or sorting them needs parsing by the caller; a blank or
	 * non-numeric value is kept as is.
	 */
	private String price;
	private String minPrice;
	private String maxPrice;
	private int dataNum;
	private String sid;
	/**
	 * keywords and keywordsOptions are separate arrays and nothing here checks that their lengths
	 * match. The getters return the stored arrays themselves, so changes made through them change
	 * this object.
	 */
	private String[] keywords;
	private int[] keywordsOptions;
	private String photoid;
	private String text;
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
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	public String getMaxPrice() {
		return maxPrice;
	}
	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}
	public int getDataNum() {
		return dataNum;
	}
	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String[] getKeywords() {
		return keywords;
	}
	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}
	public int[] getKeywordsOptions() {
		return keywordsOptions;
	}
	public void setKeywordsOptions(int[] keywordsOptions) {
		this.keywordsOptions = keywordsOptions;
	}
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}

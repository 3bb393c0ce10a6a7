/*
 * Holds one price range as display text plus min and max bounds, all strings, so any numeric
 * comparison needs parsing.
 */
package com.sina.auto.autoshow.model;

/** 价格区间 */
public class Price {
	private String text;
	private String min;
	private String max;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
}

/*
 * Keeps navigation state in one shared instance: the chosen hall's name, id and type, a navigation
 * list, a keyword list, and two last-in-first-out stacks of HistoryNavigation, one general and one
 * for search results. The lists are static and created with the instance, and the getters hand out
 * the live lists, so changes a caller makes are seen everywhere.
 */
package com.sina.auto.autoshow.common;

import com.sina.auto.autoshow.model.HistoryNavigation;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationManager {
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String CID = "classid";
	public static final String PTYPE = "ptype";
	public static final String HTYPE = "hType";
	public static final String CTYPE = "ctype";
	public static final String HID = "hallId";
	public static final String URL = "url";
	public static final String HNAME = "hallName";
	
	private String hallName;
	private String hallId;
	private int type;
	
	private static ArrayList<HashMap<Object, Object>> mNavigationList;
	private static ArrayList<HashMap<Object, Object>> mKeywordsList;
	private static ArrayList<HistoryNavigation> mHistoryList;
	private static ArrayList<HistoryNavigation> mResultHistoryList;
	private static NavigationManager mManager;
	private NavigationManager(){
		
	}
	/**
	 * The four lists are created together with the instance, so they already exist when any
	 * instance method runs.
	 */
	public static NavigationManager getInstance(){
		if(mManager == null){
			mManager = new NavigationManager();
			mNavigationList = new ArrayList<HashMap<Object, Object>>();
			mKeywordsList = new ArrayList<HashMap<Object, Object>>();
			mHistoryList = new ArrayList<HistoryNavigation>();
			mResultHistoryList = new ArrayList<HistoryNavigation>();
		}
		
		return mManager;
	}
	
	/**
	 * 判断选择了那个会场
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * 会场名字
	 */
	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
	
	/**
	 * 会场id
	 */
	public String getHallId() {
		return hallId;
	}
	
	public void setHallId(String hallId) {
		this.hallId = hallId;
	}
	
	/**
	 * 存入导航记录
	 */
	public void putNavigation(HashMap<Object, Object> m) {
		// A null map is ignored rather than added.
		if(m != null)
			mNavigationList.add(m);
	}
	public ArrayList<HashMap<Object, Object>> getNavigation() {
		return mNavigationList;
	}
	public void refreshNavigation(){
		// Removes the most recent entry; the list must not be empty, since remove(-1) throws
		// IndexOutOfBoundsException.
		mNavigationList.remove(mNavigationList.size() - 1);
	}
	/**
	 * 列表更新时，清除关键字列表
	 */
	public void refreshKeywords() {
		mKeywordsList.clear();
	}
	/**
	 * 存入列表关键字
	 */
	public void putKeywords(HashMap<Object, Object> m) {
		if(m != null)
			mKeywordsList.add(m);
	}
	/**
	 * 获取列表关键字
	 */
	public ArrayList<HashMap<Object, Object>> getKeywords() {
		return mKeywordsList;
	}
	
	/**
	 * Empties both the navigation and keyword lists but leaves the two history stacks as they are.
	 */
	public void clearNavigation(){
		mNavigationList.clear();
		mKeywordsList.clear();
	}
	/**
	 * 是否后退到导航界面
	 */
	public boolean isBack() {
		// True while at least one general history entry is waiting to be popped.
		if(mHistoryList != null && mHistoryList.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 清除历史记录记录
	 */
	public void clearHistory() {
		mHistoryList.clear();
	}
	/**
	 * 压入历史界面记录
	 */
	public void putHistory(HistoryNavigation m) {
		if(m != null)
			mHistoryList.add(m);
	}
	/**
	 * 弹出历史界面记录
	 */
	public HistoryNavigation getHistory() {
		// Pops from the end: after putHistory(A) then putHistory(B), calls return B, then A, then
		// null.
		HistoryNavigation m = null;
		if(mHistoryList != null && mHistoryList.size() > 0){
			int index = mHistoryList.size() - 1;
			m = mHistoryList.get(index);
			mHistoryList.remove(index);
		}
		
		return m;
	}
	
	/**
	 * 是否后退到搜索结果的上一界面
	 */
	public boolean isResultBack() {
		// Reads only the search-result stack; clearHistory and getHistory never touch it.
		return mResultHistoryList.size() > 0;
	}
	
	/**
	 * 清除搜索结果历史记录记录
	 */
	public void clearResultHistory() {
		mResultHistoryList.clear();
	}
	/**
	 * 压入历史界面记录
	 */
	public void putResultHistory(HistoryNavigation m) {
		if(m != null)
			mResultHistoryList.add(m);
	}
	/**
	 * 弹出历史界面记录
	 */
	public HistoryNavigation getResultHistory() {
		// Same pop-from-end rule as getHistory, on the separate search-result stack.
		HistoryNavigation m = null;
		if(mResultHistoryList != null && mResultHistoryList.size() > 0){
			int index = mResultHistoryList.size() - 1;
			m = mResultHistoryList.get(index);
			mResultHistoryList.remove(index);
		}
		
		return m;
	}
	
}

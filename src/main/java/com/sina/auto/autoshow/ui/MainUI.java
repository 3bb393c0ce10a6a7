/*
 * Hosts eight screens as tabs, each an activity started by intent, with a custom bottom bar
 * choosing which one shows. Tabs are added in a fixed order and tagged "0" to "7", so each tab's
 * index equals its tag and the numbers used by the setter methods. A static reference to the
 * latest instance lets other screens switch tabs through getInstance.
 */
package com.sina.auto.autoshow.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost.TabSpec;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.widget.BottomTabBar;
import com.sina.auto.autoshow.widget.BottomTabBar.OnTabClickListener;
import com.sina.auto.autoshow.widget.CustomTabHost;

public class MainUI extends TabActivity implements OnTabClickListener {
	
	static final String TAG = "MainUI";
	
	/**
	 * Set in onCreate; getInstance returns null until the first instance is created and afterwards
	 * the most recent one.
	 */
	private static MainUI sMainUI;
	
	private CustomTabHost mTabHost;
	private BottomTabBar mBottomTabnBar;
	private int mCurIndex;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sMainUI = this;
		setContentView(R.layout.main);
		
		mBottomTabnBar = (BottomTabBar) findViewById(R.id.bottom_tab_bar);
		mBottomTabnBar.setOnTabClickListener(this);
		
		mTabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		// The order of these calls fixes the tab indices, from 0 for the show hall to 7 for
		// campaign content, and the setters below rely on it.
		mTabHost.addTab(createShowHallTab());
		mTabHost.addTab(createHandsomeCarTab());
		mTabHost.addTab(createBeautyTab());
		mTabHost.addTab(createGuideTab());
		mTabHost.addTab(createCampaignTab());
		mTabHost.addTab(createHallMapTab());
		mTabHost.addTab(createGuideContentTab());
		mTabHost.addTab(createCampaignContentTab());
		
		initData();
	}

	public static MainUI getInstance(){
		return sMainUI;
	}
	
	private void initData() {
		// The starting tab comes from the "index" extra, defaulting to 0, and is applied to both
		// the tab host and the bottom bar so they agree.
		mCurIndex = getIntent().getIntExtra("index", 0);
		mTabHost.setCurrentTab(mCurIndex);
		mBottomTabnBar.setCurrentTab(mCurIndex);
	}

	private TabSpec createShowHallTab() {
		TabSpec spec = mTabHost.newTabSpec("0");
		Intent intent = new Intent(this, ExhiHallUI.class);
		spec.setIndicator("0").setContent(intent);
		return spec;
	}
	
	private TabSpec createHandsomeCarTab() {
		TabSpec spec = mTabHost.newTabSpec("1");
		Intent intent = new Intent(this, HandsomeCarUI.class);
		spec.setIndicator("1").setContent(intent);
		return spec;
	}
	
	private TabSpec createBeautyTab() {
		TabSpec spec = mTabHost.newTabSpec("2");
		Intent intent = new Intent(this, BeautyUI.class);
		spec.setIndicator("2").setContent(intent);
		return spec;
	}
	
	private TabSpec createGuideTab() {
		TabSpec spec = mTabHost.newTabSpec("3");
		Intent intent = new Intent(this, GuideUI.class);
		spec.setIndicator("3").setContent(intent);
		return spec;
	}
	
	private TabSpec createCampaignTab() {
		TabSpec spec = mTabHost.newTabSpec("4");
		Intent intent = new Intent(this, CampaignUI.class);
		spec.setIndicator("4").setContent(intent);
		return spec;
	}
	
	private TabSpec createHallMapTab() {
		TabSpec spec = mTabHost.newTabSpec("5");
		Intent intent = new Intent(this, HallMapUI.class);
		spec.setIndicator("5").setContent(intent);
		return spec;
	}
	
	private TabSpec createGuideContentTab() {
		TabSpec spec = mTabHost.newTabSpec("6");
		Intent intent = new Intent(this, GuideContentUI.class);
		spec.setIndicator("6").setContent(intent);
		return spec;
	}
	
	private TabSpec createCampaignContentTab() {
		TabSpec spec = mTabHost.newTabSpec("7");
		Intent intent = new Intent(this, CampaignContentUI.class);
		spec.setIndicator("7").setContent(intent);
		return spec;
	}
	
	/**
	 * Back goes to the EXHI_HALL_TAB constant; otherwise index 5, the hall map tab added sixth.
	 */
	public void setCurrentTab(boolean isBackPressed) {
		if(isBackPressed){
			mTabHost.setCurrentTab(Constants.EXHI_HALL_TAB);
		}else {
			mTabHost.setCurrentTab(5);
		}
	}
	
	/**
	 * Back goes to GUIDE_TAB; otherwise index 6, the guide content tab.
	 */
	public void setGuideTab(boolean isBackPressed) {
		if(isBackPressed){
			mTabHost.setCurrentTab(Constants.GUIDE_TAB);
		}else {
			mTabHost.setCurrentTab(6);
		}
	}
	
	/**
	 * Back goes to CAMPAIGN_TAB; otherwise index 7, the campaign content tab.
	 */
	public void setCampaignTab(boolean isBackPressed) {
		if(isBackPressed){
			mTabHost.setCurrentTab(Constants.CAMPAIGN_TAB);
		}else {
			mTabHost.setCurrentTab(7);
		}
	}

	@Override
	public void onTabClick(int index) {
		// Switches only when the index differs, so a tap on the tab already showing does nothing.
		if(mTabHost.getCurrentTab() != index){
			mTabHost.setCurrentTab(index);
		}
	}

}

/*
 * Shows one exhibition hall's map as a web page and turns taps on the map into opening car
 * galleries. onResume reads the page URL, hall id and title from the HALL_NAME preferences. It
 * reloads only when the stored URL has changed, so returning from a child screen keeps the current
 * map. MyWebViewClient stops the WebView from following tapped links. Instead it parses type,
 * classid, title and an optional sid or mid from the URL and starts AutoTypeGallery or
 * AutoModelGallery with request code 1. onActivityResult uses that code to close this screen on
 * RESULT_HOME or to open search on RESULT_SEARCH.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Activity-展厅分布图
 *
 */
public class HallMapUI extends BaseUI implements View.OnClickListener{
	private static final String TAG = "HallMap";
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private TextView mTitleText;
	private ImageButton mBackBtn,mSearchBtn,mHomeBtn;
	
	/**
	 * Last page URL loaded; it is compared with the stored value in onResume to decide whether to
	 * reload.
	 */
	private String mParams;
	private String mPreTitle;
	/**
	 * mPreTitle and mPreId hold the hall name and id read in onResume; they are later passed to
	 * NavigationManager when a car-type link is tapped.
	 */
	private String mPreId;
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW:
				mProgressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.INVISIBLE);
				break;
			case Constants.DIALOG_DISMISS:
				mProgressBar.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.hall_map);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mHomeBtn = (ImageButton) findViewById(R.id.home_btn);
		mHomeBtn.setOnClickListener(this);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title);
		
		mProgressBar =(ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false); 
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
	}
	
	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences(Constants.HALL_NAME,MODE_PRIVATE);
		String params = sp.getString(Constants.PARAMS, "");
		// The empty-string default means params is never null here, so only a change of the stored
		// URL triggers a reload, clearing the old content and updating the title.
		if((params == null || !params.equals(mParams)) ){
			mParams = params;
			mWebView.clearView();
			mWebView.loadUrl(params);
			mPreId = sp.getString(Constants.CLASS_ID, "");
			mPreTitle = sp.getString(Constants.TITLE, "");
			mTitleText.setText(mPreTitle);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAction();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(HallMapUI.this, SearchUI.class);
			// Request code 1 is shared by every child screen, and onActivityResult handles them
			// the same way.
			startActivityForResult(intent, 1);
			break;
		case R.id.home_btn:
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		backAction();
	}
	
	private void backAction(){
		// Back does not close this activity; it asks MainUI to change the current tab, while the
		// home button finishes it.
		MainUI.getInstance().setCurrentTab(true);
	}

    private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			AutoShowLog.i(TAG, "url:"+url);
			String type = "";
			// Links containing car.html open the sub-brand gallery; every other link opens the
			// model gallery.
			if(url.contains("car.html")){
				type = "auto_type";
			}else{
				type = "model_type";
			}
			
			String classid = "";
			// classid is read only when an '&' follows it; for "car.html?classid=12&name=A" this
			// gives "12", but if classid is the last parameter it stays empty.
			int classindex = url.indexOf("classid=");
			int andIndex = url.indexOf('&', classindex);
			if(classindex != -1 && andIndex != -1){
				classid = url.substring(classindex+8, andIndex);
			}
			AutoShowLog.i(TAG, "classid:"+classid);
			
			String title = "";
			// The title is everything after the last '=' in the URL, URL-decoded as UTF-8; in the
			// example above it is "A", and a URL ending in '=' leaves it empty.
			int index = url.lastIndexOf('=');
			if(index != -1 && (index+1)<url.length()){
				title = url.substring(index+1);
				try {
					title = URLDecoder.decode(title, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			Intent intent;
			if("auto_type".equals(type)){
				NavigationManager manager = NavigationManager.getInstance();
				// The navigation state is reset and then filled with the hall name and id read in
				// onResume, so the gallery starts a fresh trail from this hall.
				manager.clearNavigation();
				manager.setType(Constants.EXHI_CATEGORY);
				manager.setHallName(mPreTitle);
				manager.setHallId(mPreId);
				intent = new Intent(mContext,AutoTypeGallery.class);
				intent.putExtra("title", title);
				intent.putExtra("params", APIProtocol.getSubbrandByGID(ExhiSharePreference.getGid(mContext),classid));
				intent.putExtra("classId", classid);
				
				if(url.contains("&sid")){
					// The value starts five characters after "&sid=" and runs up to the next '&'.
					int sindex = url.indexOf("&sid=");
					int eIndex = url.indexOf('&', sindex+1);
					String sid =url.substring(sindex+5, eIndex);
					intent.putExtra("sid", sid);
				}
				startActivityForResult(intent, 1);
			}else{
				intent = new Intent(mContext,AutoModelGallery.class);
				intent.putExtra("title", title);
				intent.putExtra("params", APIProtocol.getModelByGID(ExhiSharePreference.getGid(mContext),classid));
				intent.putExtra("classId", classid);
				
				if(url.contains("&mid")){
					// mid is taken in the same way as sid, from after "&mid=" up to the next '&'.
					int mindex = url.indexOf("&mid=");
					int eIndex = url.indexOf('&', mindex+1);
					String mid =url.substring(mindex+5, eIndex);
					intent.putExtra("mid", mid);
				}
				startActivityForResult(intent, 1);
			}
			
			// Returning true keeps the WebView on the map; every tapped link opens a gallery
			// screen instead.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(!SettingSharePreference.getHasShow(mContext)){
				tipsForFlow(mContext);
			}
			mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
			super.onPageStarted(view, url, favicon);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A child that returns RESULT_HOME closes this screen as well, while RESULT_SEARCH opens
		// the search screen without waiting for its result.
		if(resultCode == Constants.RESULT_HOME && requestCode == 1){
			finish();
		}else if (resultCode == Constants.RESULT_SEARCH && requestCode == 1) {
			Intent intent = new Intent(HallMapUI.this, SearchUI.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows a full-screen web guide page and a full-screen ad over it, and hands the page's links back
 * to the main screen instead of following them. onCreate sets up the WebView and loads the page
 * only when a network is present. Otherwise it shows a toast and closes. MyWebViewClient posts
 * show and dismiss messages to mHandler, which swaps the progress bar and the WebView. A tapped
 * link is saved to the GUIDE_CONTENT preferences for MainUI to use. Each onStart replaces the ad,
 * and the AdListener callbacks show it once it arrives.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sina.mobileads.Ad;
import cn.sina.mobileads.AdListener;
import cn.sina.mobileads.AdRequest;
import cn.sina.mobileads.view.FullScreenAd;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.protocol.NetworkState;

/**
 * Activity-展厅引导图
 *
 */
public class GuideUI extends BaseUI implements View.OnClickListener,AdListener{
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private FullScreenAd mFullScreenAd;
	private ImageButton mBackBtn;
	
	/**
	 * Swaps the progress bar and the WebView so only one is visible; DIALOG_SHOW hides the page
	 * while it loads and DIALOG_DISMISS reveals it, and other message codes change nothing.
	 */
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
		setContentView(R.layout.guide);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mProgressBar =(ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false); 
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
		// With no network the page is never requested; a toast explains why and the activity
		// closes at once.
		if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
			mWebView.loadUrl("http://guide.example/czapp/guide_800.html");
		}else{
			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/*** 广告开始
	 */
    @Override
    protected void onStart() {
        //创建全屏广告请求，先销毁上一次的
        if( mFullScreenAd != null){
        	// onStart runs each time the activity returns to the foreground, so the previous ad is
        	// destroyed before a new one replaces the field.
        	mFullScreenAd.destroy();
        }
        mFullScreenAd = new FullScreenAd(this, "YOUR_AD_POSITION_ID");
        
        // Create an ad request.
        AdRequest adRequest = new AdRequest();

        // Set the AdListener.
        mFullScreenAd.setAdListener(this);
        // Load an ad.
        mFullScreenAd.loadAd(adRequest);
        mFullScreenAd.refreshCache(adRequest);
        super.onStart();
    }
    
    /*** 广告结束
	 */
    @Override
    protected void onDestroy() {
        // Releases the last ad created in onStart; the null check covers an activity destroyed
        // before onStart ever ran.
        if( mFullScreenAd != null){
        	mFullScreenAd.destroy();
        }
       super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAction();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}
	
	private void backAction(){
		finish();
	}

    /**
     * Hands the page's links over to the main screen instead of navigating, and ties the loading
     * indicator to the page lifecycle.
     */
    private class MyWebViewClient extends WebViewClient{
		
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// The tapped URL is saved under PARAMS in the GUIDE_CONTENT preferences, and MainUI is
			// then asked to switch tabs; returning true keeps the WebView on the guide page.
			SharedPreferences sp = getSharedPreferences(Constants.GUIDE_CONTENT,MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(Constants.PARAMS, url);
			editor.commit();
			MainUI.getInstance().setGuideTab(false);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flow tip is shown on every page start until SettingSharePreference reports it
			// has been shown.
			if(!SettingSharePreference.getHasShow(mContext)){
				tipsForFlow(mContext);
			}
			mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
			super.onPageStarted(view, url, favicon);
		}
		
	}
	
    /**
     * 点击后调用onADClicked回调接口。
     */
    @Override
    public void onADClicked(Ad paramAd, String url) {
        // Opens the ad's target URL through an ACTION_VIEW intent, so the system picks the app
        // that handles it.
        Uri uri = Uri.parse(url);
        Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(adIntent);
    }

    /**
     * 广告收到请求后回调
     */
    @Override
    public void onReceiveAd(Ad paramAd) {
        // The ad is shown only after it arrives, so a slow or failed request never blocks the
        // guide page.
        mFullScreenAd.show();
    }
    
    /**
     * Failures and the other ad events need no handling here; the guide page stays usable without
     * an ad.
     */
    @Override
    public void onFailedToReceiveAd(Ad paramAd, AdRequest.ErrorCode paramErrorCode) {
    }

    @Override
    public void onPresentScreen(Ad paramAd) {
    }

    @Override
    public void onDismissScreen(Ad paramAd) {
    }

    @Override
    public void onHideBanner(Ad paramAd) {
    }

    @Override
    public void onLeaveApplication(Ad paramAd) {
    }
    
}

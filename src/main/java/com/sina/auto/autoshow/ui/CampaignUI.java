/*
 * Shows a fixed campaign web page in a WebView and swaps between a progress bar and the page as
 * loading starts and finishes. When the user taps a link inside the page, the page does not
 * navigate to it. Instead the link URL is saved to shared preferences and MainUI's
 * setCampaignTab(false) is called. A full-screen ad is loaded each time the screen starts and is
 * shown as soon as it arrives.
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

public class CampaignUI extends BaseUI implements View.OnClickListener,AdListener{

    private ImageButton mBackBtn;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Context mContext;
    /**
     * Both messages flip the progress bar and the WebView in opposite directions, so exactly one
     * of the two is visible.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.DIALOG_SHOW:{
                mProgressBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
                break;
            }
            case Constants.DIALOG_DISMISS:{
                mProgressBar.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.campaign);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false); 
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
        // Without a connection the page is never loaded and the activity closes straight away.
        if ( NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL ) {
            mWebView.loadUrl("http://portal.example/czapp/activity_800.html");
        } else {
            Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient{
    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Saves the tapped URL under Constants.PARAMS using commit, which writes before MainUI
            // is told to switch tabs. Returning true stops the WebView from loading the URL
            // itself.
            SharedPreferences sp = CampaignUI.this.getSharedPreferences(Constants.CAMPAIGN_CONTENT, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(Constants.PARAMS, url);
            editor.commit();
            MainUI.getInstance().setCampaignTab(false);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start checks whether the data-usage tip has been shown yet. The same tip
            // is used by the brand list screen.
            if(!SettingSharePreference.getHasShow(mContext)){
                tipsForFlow(mContext);
            }
            mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
            super.onPageStarted(view, url, favicon);
        }
        
    }
    
    private FullScreenAd mFullScreenAd;
    
    @Override
    protected void onStart() {
            // Runs on every onStart, creating and loading a fresh ad each time the screen becomes
            // visible. The previous one is destroyed first.
            if(mFullScreenAd!=null){
                mFullScreenAd.destroy();
            }
            mFullScreenAd= new FullScreenAd(CampaignUI.this, "YOUR_AD_POSITION_ID");
            AdRequest adRequest = new AdRequest();
            
            mFullScreenAd.setAdListener(this);
            mFullScreenAd.loadAd(adRequest);
            // The ad listener is set before loading, so onReceiveAd can fire for this load.
            mFullScreenAd.refreshCache(adRequest);
        super.onStart();
    }

    @Override
    protected void onDestroy() {    
        // The instance created by the latest onStart; each earlier one was destroyed by the next
        // onStart.
        if(mFullScreenAd!=null){
            mFullScreenAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:{
            backAction();
            break;
        }
        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }
    /**
     * The back button and the system back key both finish with no result set.
     */
    private void backAction(){
        finish();
    }

    @Override
        public void onADClicked(Ad paramAd, String adUrl) {
            // Opens the ad's link in whatever external app handles ACTION_VIEW for that URI.
            Uri uri = Uri.parse(adUrl);  
            Intent it = new Intent(Intent.ACTION_VIEW, uri);     
            startActivity(it);               
        }
    
        @Override
        public void onDismissScreen(Ad paramAd) {
            
        }
    
        @Override
        public void onFailedToReceiveAd(Ad paramAd, AdRequest.ErrorCode paramErrorCode) {
        }
    
        @Override
        public void onHideBanner(Ad paramAd) {
            
        }
    
        @Override
        public void onLeaveApplication(Ad paramAd) {
            
        }
    
        @Override
        public void onPresentScreen(Ad paramAd) {
            
        }
    
        @Override
        public void onReceiveAd(Ad paramAd) {
            // Shows the ad the moment it loads, on top of the campaign page.
            mFullScreenAd.show();
        }
        
    
}

/*
 * Shows the hall map page in a WebView and turns a tapped link into a hall choice instead of
 * following it. The link, its classid and its name are written to the HALL_NAME preference file,
 * and then MainUI.setCurrentTab(false) is called so another tab can read them. With no network the
 * screen shows a toast and closes right away.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.NetworkState;

/**
 * Activity-3D展馆：点击展馆后保存到"hall_name"，由HallMapUI(Tab 5)显示
 */
public class ExhiHallUI extends BaseUI implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.exhi_hall);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
		// The page loads only when a network type is found; otherwise there is nothing to show.
		if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
			mWebView.loadUrl(APIProtocol.EXHI_HALL_URL);
		} else {
			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click closes the screen.
		finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Missing query parameters are stored as null. commit writes at once, so the values
			// are in place before the tab switch.
			SharedPreferences.Editor editor = getSharedPreferences(Constants.HALL_NAME, MODE_PRIVATE).edit();
			editor.putString(Constants.PARAMS, url);
			editor.putString(Constants.CLASS_ID, uri.getQueryParameter("classid"));
			editor.putString(Constants.TITLE, uri.getQueryParameter("name"));
			editor.commit();
			MainUI.getInstance().setCurrentTab(false);
			// Returning true keeps the WebView from loading the link itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checks the one-time data warning at every page start.
			if (!SettingSharePreference.getHasShow(mContext)) {
				tipsForFlow(mContext);
			}
			// The page is hidden behind the progress bar until onPageFinished swaps the two back.
			mProgressBar.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	}
}

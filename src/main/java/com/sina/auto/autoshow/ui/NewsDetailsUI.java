/*
 * Shows the news page for one item. The "params" extra is appended as the cid value of a fixed
 * news address, and the caption is the "title" extra followed by the news_title string. Links
 * tapped in that page are not loaded here: MyWebViewClient hands each one, with the same caption,
 * to NewsDetailsContentUI, which offers zoom, history and sharing. The share button is hidden,
 * zoom is off, and the back button and back key both just close. Page start and finish swap the
 * progress bar and WebView and log the cache size to the Wi-Fi or mobile counter.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.utils.FileTools;

import java.io.File;

/**
 * 资讯详情
 */
public class NewsDetailsUI extends BaseUI implements View.OnClickListener {

	private static final String TAG = "NewsDetails";
	private Context mContext;
	private ImageButton mBackBtn, mShareBtn;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	/**
	 * Kept so the caption can be passed on unchanged to the article screen a tapped link opens.
	 */
	private String mTitleStr;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW: // 展现进度条
				mProgressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.INVISIBLE);
				break;

			case Constants.DIALOG_DISMISS: // 隐藏进度条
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
		setContentView(R.layout.news_details);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mShareBtn = (ImageButton) findViewById(R.id.share_btn);
		mShareBtn.setVisibility(View.INVISIBLE);
		mShareBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 不支持缩放
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
		initData();
	}

	private void initData() {
		String params = getIntent().getStringExtra("params");
		mTitleStr = getIntent().getStringExtra("title");
		// A missing "title" extra makes the caption begin with the word null, because string
		// concatenation prints null that way.
		mTitle.setText(mTitleStr + getString(R.string.news_title));
		if (params != null && !"".equals(params)) {
			// A params value of 123 gives an address ending in cid=123; the value is appended as
			// given, with no encoding.
			String url = "http://newsportal.example/czapp/news_800.html?cid=" + params;
			AutoShowLog.i(TAG, "url = " + url);
			mWebView.loadUrl(url);
		} else {
			Toast.makeText(this, R.string.request_data_error, Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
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

	private void backAction() {
		// Unlike the article screen, back closes at once without looking at WebView history.
		finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops this WebView from loading the link, so the news page is
			// unchanged when the user returns from the article.
			Intent intent = new Intent(mContext, NewsDetailsContentUI.class);
			intent.putExtra("params", url);
			intent.putExtra("title", mTitleStr + getString(R.string.news_title));
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			File file = new File(getCacheDir() + "/webviewCache/");
			long contenlength = FileTools.calculateSpace(file);
			if (NetworkState.searchCommuType(mContext) == NetworkState.COMMU_WIFI) {
				SettingSharePreference.updateWIFI(mContext, contenlength);
			} else {
				SettingSharePreference.updateGPRS(mContext, contenlength);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!SettingSharePreference.getHasShow(mContext)) {
				tipsForFlow(mContext);
			}
			mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
			super.onPageStarted(view, url, favicon);
		}

	}

}

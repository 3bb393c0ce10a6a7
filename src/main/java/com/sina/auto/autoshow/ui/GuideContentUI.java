/*
 * Shows a web page whose address another screen saved under PARAMS in a preference file;
 * subclasses change the layout, the file and where back goes. The address is read on every resume,
 * and the page reloads only when it has changed.
 */
package com.sina.auto.autoshow.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;

/**
 * Activity-指南内容(Tab 6)：显示GuideUI保存在"guide_content"中的链接
 */
public class GuideContentUI extends BaseUI implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * The last loaded address. It is null at first, and an unset preference reads as an empty
	 * string, so the first resume always loads.
	 */
	private String mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		findViewById(R.id.back_btn).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this, ApplicationConfig.ViewType.PORTRAIT));
	}

	@Override
	protected void onResume() {
		String params = getSharedPreferences(getPrefsName(), MODE_PRIVATE).getString(Constants.PARAMS, "");
		if (!params.equals(mParams)) {
			mParams = params;
			// clearView drops the old page before the new one loads.
			mWebView.clearView();
			mWebView.loadUrl(params);
		}
		super.onResume();
	}

	protected int getLayout() {
		return R.layout.guide;
	}

	protected String getPrefsName() {
		return Constants.GUIDE_CONTENT;
	}

	protected void backAction() {
		MainUI.getInstance().setGuideTab(true);
	}

	@Override
	public void onClick(View v) {
		backAction();
	}

	/**
	 * super is not called, so back never finishes this activity; it switches tabs through
	 * backAction, as the back button does.
	 */
	@Override
	public void onBackPressed() {
		backAction();
	}
}

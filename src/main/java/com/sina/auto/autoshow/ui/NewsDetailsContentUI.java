/*
 * Shows one web article in a WebView. The address comes from the "params" extra and the caption
 * from the "title" extra, and the screen closes at once with an error toast when the address is
 * missing or empty. MyWebViewClient loads overridden links in the same WebView and stores each one
 * in mUrl. After each page finishes it keeps the page title in mNewsTile and records the WebView
 * cache size against the Wi-Fi or mobile counter. The share button packs mUrl, mNewsTile and the
 * saved gid into a Share, and back steps through page history before closing.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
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
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.utils.FileTools;
import com.sina.auto.autoshow.widget.ShareDialog;

import java.io.File;

/**
 * 资讯详情(内容详情)
 */
public class NewsDetailsContentUI extends BaseUI implements View.OnClickListener {
	private static final String TAG = "NewsDetails";
	private Context mContext;
	private ImageButton mBackBtn, mShareBtn;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private String mUrl, mNewsTile;

	/**
	 * Built during activity construction, so it handles messages on that thread. While a page
	 * loads, the WebView is hidden rather than merely covered by the progress bar.
	 */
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
		mShareBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放
		mWebView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 设置默认字体大小
		mWebView.getSettings().setDefaultFontSize(25);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale(ApplicationConfig.getWebviewScaleNum(this,
				ApplicationConfig.ViewType.LANDSCAPE));
		initData();
	}

	private void initData() {
		// mUrl is overwritten by each overridden link, so sharing sends the page in view rather
		// than the first one.
		mUrl = getIntent().getStringExtra("params");
		mTitle.setText(getIntent().getStringExtra("title"));
		if (mUrl != null && !"".equals(mUrl)) {
			AutoShowLog.i(TAG, "url = " + mUrl);
			mWebView.loadUrl(mUrl);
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

		case R.id.share_btn:
			Share share = new Share();
			share.setFile(mUrl);
			share.setTitle(mNewsTile);
			share.setGid(ExhiSharePreference.getGid(mContext));
			// mNewsTile stays null until a page has finished, so a share made before then carries
			// no title.
			ShareDialog.newsShow(this, share);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	private void backAction() {
		// Back walks the WebView history first, so with three links followed it takes four presses
		// to leave the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			this.finish();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView, which
			// builds the history that backAction walks back through.
			mUrl = url;
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			// The whole cache folder is measured after every page and handed to the Wi-Fi or
			// mobile record, chosen by the connection type at that moment.
			File file = new File(getCacheDir() + "/webviewCache/");
			long contenlength = FileTools.calculateSpace(file);
			if (NetworkState.searchCommuType(mContext) == NetworkState.COMMU_WIFI) {
				SettingSharePreference.updateWIFI(mContext, contenlength);
			} else {
				SettingSharePreference.updateGPRS(mContext, contenlength);
			}
			// This title, not the "title" extra shown in the header, is what the share button
			// sends.
			mNewsTile = view.getTitle();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The data-usage tip is shown only while the stored has-shown flag is false; whether
			// that flag is then set depends on tipsForFlow.
			if (!SettingSharePreference.getHasShow(mContext)) {
				tipsForFlow(mContext);
			}
			mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
			super.onPageStarted(view, url, favicon);
		}

	}
	
	final class InJavaScriptLocalObj {  
        public void getTitle(String title) { 
        	mNewsTile = title;
        }  
	}
}

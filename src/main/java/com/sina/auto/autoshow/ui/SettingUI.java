/*
 * Runs the settings screen, where each row opens a sub-screen or runs an action. isLogin and the
 * bind-account label follow the stored login: they are set on load, on logout confirmation and on
 * return from the bind screen. Cache clearing goes through mHandler. Confirming posts
 * HANDLER_CLEAR, which queues DIALOG_SHOW and starts a worker thread. The worker waits two
 * seconds, deletes two cache paths, then posts DIALOG_DISMISS, which hides the progress dialog and
 * shows a completion message. The picture-quality label is read from PicQualityPreference on load
 * and refreshed from the "type" extra returned by the quality screen.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.LoginSharePreference;
import com.sina.auto.autoshow.db.PicQualityPreference;
import com.sina.auto.autoshow.model.UserInfo;
import com.sina.auto.autoshow.utils.FileTools;

import java.io.File;

/**
 *
 * 类描述: 设置界面
 *
 */
public class SettingUI extends BaseUI implements View.OnClickListener {

	/**
	 * Starts the cache-clear sequence. It is handled in mHandler next to the Constants dialog
	 * codes, so its value must not clash with theirs.
	 */
	private static final int HANDLER_CLEAR = 1;

	private Context mContext;

	private ImageButton mBackBtn;
	private RelativeLayout mWeiboBind;
	private RelativeLayout mPictureQuality;
	private RelativeLayout mTrafficStatistics;
	private RelativeLayout mClearCache;
	private RelativeLayout mFeedBack;
	private RelativeLayout mAbout;

	private TextView mBindAccount;
	private TextView mQualityText;

	// 是否登录
	private boolean isLogin;

	/**
	 * Created on the first DIALOG_SHOW and reused with show() on later clears.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.setting);

		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mWeiboBind = (RelativeLayout) findViewById(R.id.weibo_bind);
		mWeiboBind.setOnClickListener(this);
		mPictureQuality = (RelativeLayout) findViewById(R.id.picture_quality);
		mPictureQuality.setOnClickListener(this);
		mTrafficStatistics = (RelativeLayout) findViewById(R.id.traffic_statistics);
		mTrafficStatistics.setOnClickListener(this);
		mClearCache = (RelativeLayout) findViewById(R.id.clear_cache);
		mClearCache.setOnClickListener(this);
		mFeedBack = (RelativeLayout) findViewById(R.id.feed_back);
		mFeedBack.setOnClickListener(this);
		mAbout = (RelativeLayout) findViewById(R.id.about);
		mAbout.setOnClickListener(this);

		mBindAccount = (TextView) findViewById(R.id.bind_account);
		mQualityText = (TextView) findViewById(R.id.quality_text);

		initData();
	}

	private void initData() {
		int quality = PicQualityPreference.readPictureQuality(this);
		mQualityText.setText(PicQualityPreference.getQualityType(quality));

		UserInfo userInfo = LoginSharePreference.readLoginInfo(mContext);
		// A null UserInfo means no stored login. isLogin then keeps its default of false and the
		// row offers binding.
		if (userInfo != null) {
			isLogin = true;
			mBindAccount.setText(getString(R.string.exit_bind,
					userInfo.getAccount()));
		} else {
			mBindAccount.setText(R.string.weibo_bind);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.weibo_bind:
			bindAccount();
			break;
		case R.id.picture_quality:
			Intent qualityIntent = new Intent(this, PictureQualityUI.class);
			// Started for a result so that onActivityResult can refresh the quality label. The
			// other rows use plain startActivity.
			startActivityForResult(qualityIntent, Constants.CHOOSE_QUALITY);
			break;
		case R.id.traffic_statistics:
			Intent trafficIntent = new Intent(this, TrafficStatisticsUI.class);
			startActivity(trafficIntent);
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.feed_back:
			Intent feedBackIntent = new Intent(this,FeedBackUI.class);
			startActivity(feedBackIntent);
			break;
		case R.id.about:
			Intent aboutIntent = new Intent(this,AboutUI.class);
			startActivity(aboutIntent);
			break;
		}
	}

	/**
	 * 绑定账号或退出账号
	 */
	private void bindAccount() {
		// When not logged in, this opens the bind screen. When logged in, it asks for confirmation
		// and then logs out.
		if (!isLogin) {
			Intent intent = new Intent(this, BindAccountUI.class);
			startActivityForResult(intent, Constants.BIND_ACCOUNT);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.logout_message);
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Logout resets the flag, the stored preference and the label
							// together, so the next tap opens the bind screen again.
							isLogin = false;
							LoginSharePreference.clearLoginInfo(mContext);
							mBindAccount.setText(R.string.weibo_bind);

						}
					});

			builder.setNeutralButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_cache_message);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only posts a message, so the clearing starts from the handler after this
						// dialog has been dismissed.
						mHandler.sendEmptyMessage(HANDLER_CLEAR);
					}
				});

		builder.setNeutralButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 清除缓存成功
	 */
	private void clearCacheSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.cache_was_clear);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.create().show();
	}

	/**
	 * 清除缓存的处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_CLEAR:
				// Queued as a separate message, so the progress dialog appears on a later pass of
				// the main loop while the worker thread is already running.
				mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 睡眠2秒
							Thread.sleep(2000);
							File dir = new File(ApplicationConfig.ROOT_PATH);
							FileTools.delFile(dir);
							File imgFile = new File(ApplicationConfig.CACHE_ROOT_PATH);
							FileTools.deleteFile(imgFile);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The worker thread cannot touch views, so it reports completion through
						// the handler.
						mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
					}
				}).start();
				break;
			case Constants.DIALOG_SHOW:
                if (mProgressDialog == null) {

                    // Indeterminate and cancelable. Cancelling only hides the dialog, and the
                    // worker thread keeps running.
                    mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.clear_cache_progress_text),
                            true, true);
                } else {
                    mProgressDialog.show();
                }
                break;
			case Constants.DIALOG_DISMISS:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					
				}
				// Shown every time DIALOG_DISMISS arrives, even when the progress dialog was
				// already gone.
				clearCacheSuccess();
				
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == Constants.BIND_ACCOUNT) {
			// A null or empty account leaves isLogin and the label unchanged.
			String account = data.getStringExtra("account");
			if (account != null && !("").equals(account)) {
				isLogin = true;
				mBindAccount.setText(getString(R.string.exit_bind, account));
			}
		} else if (resultCode == RESULT_OK && requestCode == Constants.CHOOSE_QUALITY) {
			// Falls back to 1 when the quality screen returns no "type" extra.
			int quality = data.getIntExtra("type", 1);
			mQualityText.setText(PicQualityPreference.getQualityType(quality));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

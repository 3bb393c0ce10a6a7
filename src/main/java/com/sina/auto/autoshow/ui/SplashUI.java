/*
 * Startup screen: it prepares cache paths and, when a network is present, asks the server for a
 * gid. It then runs the version check and opens HomeUI once UpgradeService calls back. When the
 * gid request runs, its cancelProgress call is what starts the version check, so the check follows
 * the request.
 */
package com.sina.auto.autoshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.UpgradeService;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity-启动界面：准备缓存目录，获取车展id，检查新版本后进入首页
 */
public class SplashUI extends BaseUI implements JSONInterpret, UpgradeService.OnCallBack {
	static final String TAG = "SplashUI";
	/**
	 * A main-thread handler used to start the version check from the network callback.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ApplicationConfig.initPath();
		// 无网络时沿用上次保存的车展id
		if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
			CommonManager.getInstance(this).asyncGetRequest(APIProtocol.getCommon(3, 1, 1), this);
		} else {
			checkVersion();
		}
	}

	private void checkVersion() {
		UpgradeService upgradeService = UpgradeService.getInstance(this);
		upgradeService.setOnCallBack(this);
		upgradeService.checkVersion();
	}

	@Override
	public void onCallBack() {
		// 启动已完成，不再接收升级回调(关于页的升级对话框会再次回调)
		UpgradeService.getInstance(this).setOnCallBack(null);
		startActivity(new Intent(this, HomeUI.class));
		finish();
	}

	@Override
	public void interpret(StringBuilder builder) {
		try {
			// Only the first element of the reply array is read; an empty array or a first element
			// that is not an object gives null, and nothing is saved.
			JSONObject show = new JSONArray(builder.toString()).optJSONObject(0);
			String gid = show == null ? null : JSONUtils.getString(show, "gid");
			// An empty gid is ignored, so the value saved on an earlier run stays in use.
			if (gid != null && !"".equals(gid)) {
				ExhiSharePreference.saveGId(this, gid);
				CommonManager.getInstance(this).setGid(gid);
			}
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
		}
	}

	@Override
	public void launchProgress() {
	}

	@Override
	public void cancelProgress() {
		// Posted to the main handler so the version check starts on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				checkVersion();
			}
		});
	}
}

/*
 * Base activity that warns once when mobile data use passes the user's limit.
 */
package com.sina.auto.autoshow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.SettingSharePreference;

/**
 * 各界面的基类：流量超过提醒值时提示
 */
public class BaseUI extends Activity {

	/**
	 * GPRS流量超过设置的提醒值（兆字节）时提示一次；调用者先判断!getHasShow。
	 * 可能在后台线程调用，对话框在主线程显示
	 */
	protected void tipsForFlow(Context context) {
		long limit = SettingSharePreference.getLIMIT(context);
		// limit is in megabytes and the counter is in bytes: a limit of 10 trips above 10485760
		// bytes, and a limit of 0 or less turns the warning off.
		if (limit <= 0 || SettingSharePreference.getGPRS(context) <= limit * 1024 * 1024) {
			return;
		}
		// The flag is set before the dialog is posted, so callers that check it skip any further
		// warnings.
		SettingSharePreference.setHasShow(context, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 标签页中的界面用所在的TabActivity显示对话框
				Activity owner = getParent() != null ? getParent() : BaseUI.this;
				new AlertDialog.Builder(owner).setTitle(R.string.tips_title)
						.setMessage(R.string.flow_overtop)
						.setPositiveButton(R.string.ok_btn, null).show();
			}
		});
	}
}

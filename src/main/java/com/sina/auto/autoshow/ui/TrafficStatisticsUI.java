/*
 * Shows the stored GPRS, WIFI and combined traffic totals, and lets the user edit the reminder
 * limit and the monthly clearing day. initData reads the stored values once and keeps the
 * originals in mPreLimit and mPreDay. The day picker and backAction compare the edits against
 * those originals and set isChange. Leaving by the back button or the back key goes through
 * backAction, which asks before saving both settings and finishing. The clear button zeroes the
 * stored counters and the shown sizes at once.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.SettingSharePreference;

public class TrafficStatisticsUI extends BaseUI implements
		View.OnClickListener {

	private Context mContext;
	private ImageButton mBackBtn;// 返回按钮

	private TextView mGPRS;// GPRS流量
	private TextView mWIFI;// WIFI流量
	private TextView mTotal;// 总流量
	private EditText mRemindEdit;// 流量提醒EditText

	private TextView mClearSetting;// 流量清零设置

	private Button mClearBtn;// 流量清零

	/**
	 * One-based day; the picker sets it to which + 1, so the first list item gives day 1.
	 */
	private int mDay = 0;// 每月清零日
	private long mPreDay = 0;// 记录原有的每月清零日

	/**
	 * Only filled when backAction parses the edit text.
	 */
	private long mLimit = 0;// 流量提醒
	private long mPreLimit = 0;// 记录原有流量提醒

	// 标志是变已经发生改变
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.traffic_statistics);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mGPRS = (TextView) findViewById(R.id.gprs);
		mWIFI = (TextView) findViewById(R.id.wifi);
		mTotal = (TextView) findViewById(R.id.total);
		mRemindEdit = (EditText) findViewById(R.id.remind_edittext);

		mClearSetting = (TextView) findViewById(R.id.clear_zero);
		mClearSetting.setOnClickListener(this);

		mClearBtn = (Button) findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(this);
		initData();
	}

	/**
	 * Must run after onCreate has found the views, since it writes their text.
	 */
	private void initData() {
		long GPRS = SettingSharePreference.getGPRS(mContext);
		long WIFI = SettingSharePreference.getWIFI(mContext);
		long LIMIT = SettingSharePreference.getLIMIT(mContext);
		mDay = SettingSharePreference.getLIMITDATE(mContext);

		// 记录原有值
		mPreLimit = LIMIT;
		mPreDay = mDay;
		mGPRS.setText(Formatter.formatShortFileSize(this, GPRS));
		mWIFI.setText(Formatter.formatShortFileSize(this, WIFI));
		mTotal.setText(Formatter.formatShortFileSize(this, GPRS + WIFI));
		// Written as plain digits so backAction can parse the same text back into a number.
		mRemindEdit.setText(LIMIT + "");
		mClearSetting.setText(this.getString(R.string.per_month,mDay));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回事件
		case R.id.back_btn:
			backAction();
			break;

		// Opens a list of days; picking one updates mDay and the label but saves nothing yet.
		case R.id.clear_zero: {
			String[] mArrays = getResources()
					.getStringArray(R.array.day_string);
			AlertDialog.Builder builder = new AlertDialog.Builder(TrafficStatisticsUI.this);
			builder.setTitle(R.string.clear_zero_title);
			builder.setItems(mArrays, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDay = which + 1;
					// Once set, isChange stays true even if the user picks the original day again
					// later.
					if (mPreDay != mDay) {
						isChange = true;
					}
					mClearSetting.setText(TrafficStatisticsUI.this.getString(R.string.per_month,mDay));
					dialog.dismiss();
				}
			});
			// The cancel button has no listener, so it only closes the dialog and leaves mDay as
			// it was.
			builder.setNegativeButton(R.string.cancel_btn, null);
			builder.create().show();
		}
			break;

		case R.id.clear_btn:
			clearZero();
			break;

		default:
			break;
		}
	}

	/**
	 * The back key takes the same path as the on-screen back button, so unsaved edits still
	 * prompt.
	 */
	@Override
	public void onBackPressed() {
		// 判断数据是否发生改变
		backAction();
	}

	private void backAction() {

		String limitStr = mRemindEdit.getText().toString();
		try {
			// Empty or non-numeric text throws and the catch sets the limit to 0, so "" or "abc"
			// both count as 0.
			mLimit = Integer.valueOf(limitStr);
		} catch (Exception e) {
			mLimit = 0;
		}
		// 判断数据是否发生改变
		if (mPreLimit != mLimit) {
			isChange = true;
		}
		// With no change the screen closes at once, without a dialog.
		if (isChange) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TrafficStatisticsUI.this);
			builder.setMessage(R.string.flow_modify_message);
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 更新流量提醒和流量清零日设置
							SettingSharePreference.updateLIMIT(mContext,
									mLimit);
							// Saves the limit and the day together, even when only one of them
							// changed.
							SettingSharePreference.updateLIMITDATE(mContext,
									mDay);
							dialog.dismiss();
							TrafficStatisticsUI.this.finish();
						}
					});
			// Cancel keeps the screen open with the edits still in place.
			builder.setNeutralButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			TrafficStatisticsUI.this.finish();
		}
	}

	private void clearZero() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TrafficStatisticsUI.this);
		builder.setMessage(R.string.clear_zero_message);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 手动清零
						mGPRS.setText(TrafficStatisticsUI.this.getString(R.string.trillion,0));
						mWIFI.setText(TrafficStatisticsUI.this.getString(R.string.trillion,0));
						mTotal.setText(TrafficStatisticsUI.this.getString(R.string.trillion,0));
						// The stored counters are reset as well as the labels, so the next
						// initData also shows zero.
						SettingSharePreference.resetGPRS(mContext, 0);
						SettingSharePreference.resetWIFI(mContext, 0);
						SettingSharePreference.setHasShow(mContext, false);
					}
				});
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}

/*
 * Home screen: each of five entry buttons opens MainUI on the tab whose index matches the button's
 * position in ENTRIES, and the search and settings buttons open their own screens. On first use it
 * shows a notice that can be turned off, and back asks before closing.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.FirstUsePreference;

/**
 * Activity-首页：五个栏目进入MainUI对应的Tab，另有搜索和设置
 */
public class HomeUI extends BaseUI implements View.OnClickListener {
	/** 栏目按钮，下标即MainUI的Tab序号 */
	private static final int[] ENTRIES = { R.id.exhi_hall, R.id.handsome_car, R.id.beauty, R.id.guide,
			R.id.campaign };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		// OK only closes the dialog; the negative button saves false through FirstUsePreference.
		if (FirstUsePreference.readUseInfo(this)) {
			new AlertDialog.Builder(this).setMessage(R.string.first_use_message)
					.setPositiveButton(R.string.ok_btn, null)
					.setNegativeButton(R.string.no_need, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FirstUsePreference.saveUseInfo(HomeUI.this, false);
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			startActivity(new Intent(this, SearchUI.class));
			break;
		case R.id.setting_btn:
			startActivity(new Intent(this, SettingUI.class));
			break;
		default:
			// The clicked id is looked up in ENTRIES and its index is sent as the index extra:
			// beauty, third in the array, sends 2.
			for (int i = 0; i < ENTRIES.length; i++) {
				if (ENTRIES[i] == v.getId()) {
					Intent intent = new Intent(this, MainUI.class);
					intent.putExtra("index", i);
					startActivity(intent);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish at once; only the confirm button calls finish.
		new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.exit_appliction)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel_btn, null).show();
	}
}

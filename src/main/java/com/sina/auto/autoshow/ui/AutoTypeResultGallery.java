/*
 * Behaves as AutoTypeGallery but keeps its back stack in NavigationManager's result history, so
 * browsing search results leaves the tab gallery history untouched. The search button closes the
 * screen with Constants.RESULT_SEARCH for the caller.
 */
package com.sina.auto.autoshow.ui;

import android.view.View;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.model.HistoryNavigation;

/**
 * Activity-车型搜索结果图集：与AutoTypeGallery相同，搜索按钮返回结果2回到搜索界面，
 * 历史记录存入NavigationManager的搜索结果历史，不影响下面Tab中图集的历史
 */
public class AutoTypeResultGallery extends AutoTypeGallery {

	@Override
	public void onClick(View v) {
		// Only the search button is taken over; every other view goes to the parent's handler.
		if (v.getId() == R.id.search_btn) {
			setResult(Constants.RESULT_SEARCH);
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected boolean hasHistory() {
		return NavigationManager.getInstance().isResultBack();
	}

	@Override
	protected void clearHistory() {
		NavigationManager.getInstance().clearResultHistory();
	}

	@Override
	protected HistoryNavigation popHistory() {
		return NavigationManager.getInstance().getResultHistory();
	}

	@Override
	protected void pushHistory(HistoryNavigation history) {
		NavigationManager.getInstance().putResultHistory(history);
	}
}

/*
 * Shows the campaign link page by reusing GuideContentUI with its own layout and preference file,
 * and returns to the campaign tab on back.
 */
package com.sina.auto.autoshow.ui;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;

/**
 * Activity-活动内容(Tab 7)：显示CampaignUI保存在"campaign_content"中的链接
 */
public class CampaignContentUI extends GuideContentUI {

	@Override
	protected int getLayout() {
		return R.layout.campaign;
	}

	@Override
	protected String getPrefsName() {
		return Constants.CAMPAIGN_CONTENT;
	}

	@Override
	protected void backAction() {
		MainUI.getInstance().setCampaignTab(true);
	}
}

/*
 * Shows the about screen with the installed version name, a back button and an upgrade button. The
 * upgrade button is made visible only when update info has been saved in preferences. Pressing it
 * opens the update dialog of the UpgradeService singleton.
 */
package com.sina.auto.autoshow.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.UpgradeService;
import com.sina.auto.autoshow.db.VersionSharePreference;
import com.sina.auto.autoshow.model.UpdateInfo;

public class AboutUI extends BaseUI implements View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mCurrentVersion;
	private Button mUpgradeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mCurrentVersion = (TextView) findViewById(R.id.current_version);
		// The current_version string resource is formatted with the version name, so it must
		// accept one argument.
		mCurrentVersion.setText(getString(R.string.current_version, getVersionName()));
		mUpgradeBtn = (Button) findViewById(R.id.upgrade_btn);
		
		// A null result means no pending update, and the button then keeps whatever visibility the
		// layout gives it.
		UpdateInfo info = VersionSharePreference.readUpdateInfo(this);
		if(info != null) {
			mUpgradeBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.upgrade_btn:
			// Showing the dialog is left to the UpgradeService instance obtained for this
			// activity.
			UpgradeService.getInstance(AboutUI.this).showUpdataDialog();
			break;
		default:
			break;
		}
	}
	
	private String getVersionName() {

        PackageManager pm = getPackageManager();
        // "1.0" is shown only if the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}

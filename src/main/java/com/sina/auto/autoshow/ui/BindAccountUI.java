/*
 * Login screen that sends the entered account and password to a login endpoint through
 * CommonManager and handles the JSON reply in interpret. A login_result of "suc" stores the
 * account, password and returned uid through LoginSharePreference, then finishes with RESULT_OK
 * and the account as an extra. Any other result, or a reply that cannot be parsed, clears both
 * fields and shows a failure toast. View changes from the callbacks, including showing and hiding
 * the progress dialog, all go through mHandler.
 */
package com.sina.auto.autoshow.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.LoginSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.UserInfo;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountUI extends BaseUI implements View.OnClickListener, JSONInterpret{
	
	static final String TAG = "BindAccountUI";
	/**
	 * These ids share the switch in mHandler with Constants.DIALOG_SHOW and DIALOG_DISMISS, so
	 * their values must not collide.
	 */
	static final int LOGIN_FAILED = 0;
	static final int LOGIN_SUCCESS = 1;
	
	private Context mContext;
	private Button mCancelBtn;
	private Button mLoginBtn;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private CommonManager mCommonManager;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.bind_account);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		mAccountEdit = (EditText) findViewById(R.id.input_account);
		mPasswordEdit = (EditText) findViewById(R.id.input_password);
		mCommonManager = CommonManager.getInstance(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
        default:
            break;
		}
	}
	
	/**
	 * The account is checked first, so when both fields are empty only the account toast shows and
	 * focus goes to the account field. Without a connection no request is sent.
	 */
	private void login() {
		String account = mAccountEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		if("".equals(account)){
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
			mAccountEdit.requestFocus();
		}else if("".equals(password)){
			Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
			mPasswordEdit.requestFocus();
		}else {
			if(NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL){
				if(!SettingSharePreference.getHasShow(mContext)){
					tipsForFlow(mContext);
				}
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("username", account);
				params.put("password", password);
				// The credentials are sent as the form parameters username and password, and the
				// reply comes back through interpret.
				mCommonManager.asyncPostRequest("https://photo.example/interface/iphone/iphoto/login.php", params, BindAccountUI.this);
			}else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void interpret(StringBuilder stringBuilder) {
		try {
			JSONObject object = new JSONObject(stringBuilder.toString());
			// The null check covers a reply that has no login_result key.
			String result = JSONUtils.getString(object, "login_result");
 			if(result != null && "suc".equals(result)){
 				String uid = JSONUtils.getString(object, "uid");
 				UserInfo userInfo = new UserInfo();
 				// The account and password are read back from the input fields when the reply
 				// arrives, not when the request was sent.
 				userInfo.setAccount(mAccountEdit.getText().toString());
 				userInfo.setPassword(mPasswordEdit.getText().toString());
 				userInfo.setUid(uid);
 				LoginSharePreference.saveLoginInfo(mContext, userInfo);
				mHandler.sendEmptyMessage(LOGIN_SUCCESS);
 			}
 			else{
 				Message msg = new Message();
 				msg.what = LOGIN_FAILED;
 				msg.obj = JSONUtils.getString(object, "error");
 				mHandler.sendMessage(msg);
 			}
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			// A reply that cannot be parsed is handled the same way as a refused login.
			mHandler.sendEmptyMessage(LOGIN_FAILED);
		}
	}

	@Override
	public void launchProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW:
				// The dialog is created once, as indeterminate and cancelable, and is shown again
				// on later requests.
				if(mProgressDialog == null){
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.login_progress_text), true, true);
				}else {
					mProgressDialog.show();
				}
				break;
			case Constants.DIALOG_DISMISS:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case LOGIN_FAILED:
				mPasswordEdit.setText("");
 				mAccountEdit.setText("");
 				mAccountEdit.requestFocus();
 				Toast.makeText(mContext, getString(R.string.login_account_failed), Toast.LENGTH_SHORT).show();
 				break;
			case LOGIN_SUCCESS:
				Intent intent = new Intent();
				// The caller receives the account in the "account" extra together with RESULT_OK.
				intent.putExtra("account", mAccountEdit.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}

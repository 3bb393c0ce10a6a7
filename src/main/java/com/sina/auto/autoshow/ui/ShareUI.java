/*
 * Posts a share or follow message for the bound account. The text box is prefilled according to
 * the intent's type, either with the Share title or with the follow text, and a counter shows how
 * many of 140 characters are left. With no bound account it first opens BindAccountUI and closes
 * if binding is not confirmed. Sending checks for text and a network, builds the request fields
 * and posts them through CommonManager; the reply is parsed in interpret, and every result reaches
 * the screen through mHandler.
 */
package com.sina.auto.autoshow.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.LoginSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.model.UserInfo;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity-分享到微博/关注车模。未绑定账号时先打开绑定界面
 */
public class ShareUI extends BaseUI implements View.OnClickListener, JSONInterpret {
	static final String TAG = "ShareUI";
	/** 微博字数上限 */
	private static final int MAX_LENGTH = 140;
	/**
	 * Message codes for mHandler, used alongside Constants.DIALOG_SHOW and DIALOG_DISMISS.
	 */
	private static final int SHARE_FAILED = 0, SHARE_SUCCESS = 1;

	private Context mContext;
	private TextView mAccountText, mLimitText;
	private EditText mContentEdit;
	private String mType;
	private Share mShare;
	private ProgressDialog mProgressDialog;

	/**
	 * Created on the main thread when the activity is built, so network callbacks can post here
	 * and the toasts, dialogs and finish all run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW:
				// Indeterminate and cancelable, so the user can dismiss it with back.
				mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.commit_progress_text), true, true);
				break;
			case Constants.DIALOG_DISMISS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case SHARE_FAILED:
				Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
				break;
			case SHARE_SUCCESS:
				Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
				// Success closes the screen; failure keeps the text so the user can send again.
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.share);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		mAccountText = (TextView) findViewById(R.id.account);
		mLimitText = (TextView) findViewById(R.id.input_limit);
		mContentEdit = (EditText) findViewById(R.id.content);
		mContentEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The remaining count comes from the current length: 25 characters shows 115.
				mLimitText.setText(getString(R.string.input_limit_text, MAX_LENGTH - s.length()));
			}
		});

		mType = getIntent().getStringExtra(Constants.TYPE);
		mShare = (Share) getIntent().getSerializableExtra("Share");
		// A follow request gets a fixed prefill. Any other type uses the share message with the
		// title, and a missing title becomes an empty string.
		if (Constants.ATTENTION.equals(mType)) {
			mContentEdit.setText(R.string.attention_ta);
		} else {
			String title = mShare.getTitle() == null ? "" : mShare.getTitle();
			mContentEdit.setText(getString(R.string.weibo_share_message, title));
		}

		UserInfo userInfo = LoginSharePreference.readLoginInfo(this);
		// With no saved login the account must be bound first; the outcome comes back in
		// onActivityResult.
		if (userInfo == null) {
			startActivityForResult(new Intent(this, BindAccountUI.class), Constants.BIND_ACCOUNT);
		} else {
			mAccountText.setText(userInfo.getAccount());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.BIND_ACCOUNT) {
			// After a bind the login is read again to show the new account; backing out of binding
			// closes this screen.
			if (resultCode == RESULT_OK) {
				mAccountText.setText(LoginSharePreference.readLoginInfo(this).getAccount());
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			send();
			break;
		}
	}

	private void send() {
		String text = mContentEdit.getText().toString();
		// Checks run in order: empty text first, then no network, and only after both pass come
		// the data warning and the post.
		if ("".equals(text)) {
			Toast.makeText(this, R.string.share_content_null, Toast.LENGTH_SHORT).show();
		} else if (NetworkState.searchCommuType(this) == NetworkState.COMMU_NULL) {
			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
		} else {
			if (!SettingSharePreference.getHasShow(mContext)) {
				tipsForFlow(mContext);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(Constants.UID, LoginSharePreference.readLoginInfo(this).getUid());
			params.put(Constants.TYPE, mType);
			params.put("text", text);
			// Optional fields from the Share object are added only when set, so the request never
			// carries a null value.
			putParam(params, "photoid", mShare.getPhotoId());
			putParam(params, Constants.GID, mShare.getGid());
			putParam(params, "classid", mShare.getClassid());
			putParam(params, "file", mShare.getFile());
			if (Constants.ATTENTION.equals(mType)) {
				// Only follow requests send fuid, which is taken from the PARAMS intent extra.
				putParam(params, "fuid", getIntent().getStringExtra(Constants.PARAMS));
			}
			CommonManager.getInstance(this).asyncPostRequest(APIProtocol.TO_WEIBO_URL, params, this);
		}
	}

	/** 空值不发送 */
	private void putParam(HashMap<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	@Override
	public void interpret(StringBuilder builder) {
		try {
			String result = JSONUtils.getString(new JSONObject(builder.toString()), "result");
			// Only a result field equal to succ counts as success; any other value, or a reply
			// that is not a JSON object, counts as a failure.
			mHandler.sendEmptyMessage("succ".equals(result) ? SHARE_SUCCESS : SHARE_FAILED);
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			mHandler.sendEmptyMessage(SHARE_FAILED);
		}
	}

	@Override
	public void launchProgress() {
		// Progress calls are forwarded to mHandler so the dialog is handled on the main thread.
		mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}
}

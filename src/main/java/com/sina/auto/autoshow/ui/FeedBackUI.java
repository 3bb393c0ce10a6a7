/*
 * Collects a feedback message and optional contact text, posts them as one form request, then
 * finishes with a toast on the outcome. Leaving through cancel or back asks for confirmation when
 * either field has text. The response is read in interpret, which posts COMMIT_SUCCESS or
 * COMMIT_FAILED to mHandler. The same handler shows or dismisses a progress dialog when
 * launchProgress or cancelProgress asks.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackUI extends BaseUI implements View.OnClickListener, JSONInterpret {
    static final String TAG = "FeedBackUI";

    private Button mCancelBtn;

    private Button mSendBtn;

    private EditText mContentEdit;

    private EditText mContactsEdit;

    /**
     * These share one switch with Constants.DIALOG_SHOW and DIALOG_DISMISS, so their values must
     * differ from those constants.
     */
    static final int COMMIT_FAILED = 0X00;

    static final int COMMIT_SUCCESS = 0X01;

    /**
     * Created on the first show request and reused after that.
     */
    private ProgressDialog mProgressDialog;

    private Context mContext;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case Constants.DIALOG_SHOW:
                if (mProgressDialog == null) {
                    // Indeterminate and cancelable, so the user can dismiss it while the request
                    // is still running.
                    mProgressDialog = ProgressDialog.show(mContext, null,
                            getString(R.string.commit_progress_text), true, true);
                }
                else {
                    mProgressDialog.show();
                }
                break;

            case Constants.DIALOG_DISMISS:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;

            // Both outcomes toast and close the screen; a failed send does not keep the typed text
            // for a retry.
            case COMMIT_FAILED:
                Toast.makeText(mContext, R.string.feedback_failed, Toast.LENGTH_LONG)
                        .show();
                finish();
                break;

            case COMMIT_SUCCESS:
                Toast.makeText(mContext, R.string.feedback_success, Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.feed_back);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mContentEdit = (EditText) findViewById(R.id.content);
        mContactsEdit = (EditText) findViewById(R.id.contacts);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            backAction();
            break;

        case R.id.send_btn:
            sendFeedback();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same unsaved-text check as the cancel button.
        backAction();
    }

    // Asks for confirmation before leaving when something has been typed
    private void backAction() {
        String contentStr = mContentEdit.getText().toString();
        String contactsStr = mContactsEdit.getText().toString();
        // Either field being non-empty triggers the dialog, and whitespace counts as text.
        if (contentStr.length() > 0 || contactsStr.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.feed_back_message);
            builder.setPositiveButton(R.string.ok_btn,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            // OK discards the text and closes the screen; the neutral button only
                            // closes the dialog and leaves the user on the form.
                            finish();
                        }
                    });
            builder.setNeutralButton(R.string.cancel_btn,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        else {
            FeedBackUI.this.finish();
        }
    }

    private void sendFeedback() {
        String content = mContentEdit.getText().toString();
        String contacts = mContactsEdit.getText().toString();
        // An empty message is rejected with a toast before any network check; text in the contact
        // field alone is not enough.
        if(!(content == null || "".equals(content))) {
            if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
                if(!SettingSharePreference.getHasShow(mContext)) {
                    tipsForFlow(mContext);
                }
                if(contacts!=null&&!"".equals(contacts)) {
                    // Contact text is appended directly to the message with nothing between them,
                    // e.g. "slow" and "abc" send "slowabc".
                    content += contacts;
                }
                HashMap<String,String> params = new HashMap<String,String>();
                // The form carries only a fixed type value and the combined text.
                params.put("type", "8");
                params.put("text", content);
                // This activity receives the response in interpret.
                CommonManager.getInstance(this).asyncPostRequest("http://feedback.example/interface/iphone/bug_rep.php",params, this);
            }else {
                Toast.makeText(this, R.string.network_null,Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, R.string.me_view_null,Toast.LENGTH_SHORT).show();
        }
    }

    public void interpret(StringBuilder sb) {
        try {
            JSONObject jsonObj = new JSONObject(sb.toString());
            String result = JSONUtils.getString(jsonObj, "result");
            // Only a "succ" result counts as success; any other value, null or unparsable JSON
            // leads to COMMIT_FAILED.
            if (result != null && result.equals("succ")) {
                mHandler.sendEmptyMessage(COMMIT_SUCCESS);
            }
            else {
                mHandler.sendEmptyMessage(COMMIT_FAILED);
            }
        }
        catch (JSONException e) {
            AutoShowLog.w(TAG, e.getMessage());
            mHandler.sendEmptyMessage(COMMIT_FAILED);
        }
    }

    /**
     * Both progress callbacks go through mHandler so the dialog is touched on the handler's
     * thread.
     */
    public void launchProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
    }

    public void cancelProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
    }

}

/*
 * Shows the list of exhibition halls for the current gid, loading it from a cached JSON file when
 * one exists and otherwise requesting it over the network. Both paths parse the same
 * "result"/"data" response shape into ExhiInfo items, append them to mList and post
 * REFRESH_ADAPTER to mHandler, which shows the list and refreshes ExhiAdapter. A successful
 * network response is written to the cache file first, so later visits skip the request. Tapping a
 * hall puts its sub-items in the static Constants.list and opens ExhiThridListUI. Close, home or
 * search results from that screen are passed back up by finishing this screen with the same code.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.ExhiInfo;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.utils.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhiSecondListUI extends BaseUI implements View.OnClickListener,
        JSONInterpret, AdapterView.OnItemClickListener {
    private final static String TAG = "ExhiSecondList";

    private Button mCloseBtn;

    private Context mContext;

    private ImageButton mBackBtn;

    private TextView mTitle;

    private ProgressBar mProgressBar;

    /**
     * Value of the "type" extra; it is not used here except to forward it to ExhiThridListUI,
     * which branches on it.
     */
    private String mType;

    private ListView mListView;

    /**
     * Backing list for ExhiAdapter; it is only appended to, by initData or interpret, never
     * cleared here.
     */
    private List<ExhiInfo> mList;

    private ExhiAdapter mAdapter;

    // 11: show progress, 22: hide progress, 33: list data loaded
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, which is the one constructing the activity,
        // so view changes posted from interpret or the progress callbacks land there.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case Constants.DIALOG_SHOW:
                mProgressBar.setVisibility(View.VISIBLE);
                break;

            case Constants.DIALOG_DISMISS:
                mProgressBar.setVisibility(View.INVISIBLE);
                break;

            case Constants.REFRESH_ADAPTER:
                // Callers add items to mList before posting this message, so the adapter sees the
                // new rows when notified.
                mListView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.search_list);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mCloseBtn = (Button) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.venues_list);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList<ExhiInfo>();
        mAdapter = new ExhiAdapter();
        mListView.setAdapter(mAdapter);
        // initData runs after the adapter is attached, since it may post REFRESH_ADAPTER, which
        // uses mAdapter and mListView.
        initData();
    }

    private void initData() {
        mType = getIntent().getStringExtra("type");
        boolean exist = false;
        // The cache lives under JSON_CACHE_PATH when external storage is available and under
        // DATA_JSON_CACHE_PATH otherwise. The same choice is made again at read, delete and write
        // time, so a cache written in one mode is not found in the other.
        if (FileTools.isExternalStorage()) {
            File file = new File(ApplicationConfig.JSON_CACHE_PATH
                    + ApplicationConfig.EXHI_INFO_JSON);
            if (file.exists()) {
                exist = true;
            }
        }
        else {
            File file = new File(ApplicationConfig.DATA_JSON_CACHE_PATH
                    + ApplicationConfig.EXHI_INFO_JSON);
            if (file.exists()) {
                exist = true;
            }
        }
        
        // With no cache, the request is sent only if some connection type is found; otherwise
        // there is just a toast and the list stays empty.
        if (!exist) {
            if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
                if(!SettingSharePreference.getHasShow(mContext)) {
                    tipsForFlow(mContext);
                }
                // This activity is passed as the JSONInterpret callback, so the response body is
                // handled in interpret.
                CommonManager.getInstance(this).asyncGetRequest(
                        APIProtocol.getExhiHallInfo(ExhiSharePreference
                                .getGid(mContext), null), this);
            }
            else {
                Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        else {
            try {
                String json = "";
                if (FileTools.isExternalStorage()) {
                    json = FileTools.readFileString(ApplicationConfig.JSON_CACHE_PATH
                            + ApplicationConfig.EXHI_INFO_JSON);
                }
                else {
                    json = FileTools.readFileString(ApplicationConfig.DATA_JSON_CACHE_PATH
                            + ApplicationConfig.EXHI_INFO_JSON);
                }
                JSONObject jsonObj = new JSONObject(json);
                String result = JSONUtils.getString(jsonObj, "result");
                // Only a "succ" result fills the list; any other result leaves it empty but still
                // hides the progress bar below.
                if (result != null && "succ".equals(result)) {
                    JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj,
                            "data");
                    List<ExhiInfo> list = JSONObjectParser
                            .parserExhiInfoList(mContext, jsonArray);
                    // A null or empty parse result posts no refresh, so the adapter keeps showing
                    // zero rows.
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        Message msg = new Message();
                        msg.what = Constants.REFRESH_ADAPTER;
                        mHandler.sendMessage(msg);
                    }
                }
                // The cache path sends no request, so it dismisses the progress bar itself.
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
            catch (JSONException e) {
                e.printStackTrace();
                // A cache file that does not parse is dropped, so the next visit asks the network.
                new File((FileTools.isExternalStorage() ? ApplicationConfig.JSON_CACHE_PATH
                        : ApplicationConfig.DATA_JSON_CACHE_PATH) + ApplicationConfig.EXHI_INFO_JSON).delete();
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        case R.id.close_btn:
            // The close result tells the caller to finish as well. Back only finishes, leaving the
            // default canceled result, so the caller stays open.
            this.setResult(Constants.RESULT_CLOSED);
            finish();
            break;

        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes mList directly because the adapter's rows follow mList order one to
        // one.
        ExhiInfo exhiInfo = mList.get(position);
        if (exhiInfo != null) {
            Intent intent = new Intent(this, ExhiThridListUI.class);
            intent.putExtra("type", mType);
            intent.putExtra("title", exhiInfo.getName());
            intent.putExtra("classId", exhiInfo.getClassid());
            // The hall's sub-items are handed over through the static Constants.list rather than
            // the intent. ExhiThridListUI reads it in its initData, so it must be set before
            // startActivityForResult.
            Constants.list = exhiInfo.getInfos();
            // Request code 1 is the only one onActivityResult reacts to.
            this.startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Home, search and close results from the child are re-sent to this screen's caller and
        // this screen finishes, so the whole chain unwinds. Any other result, such as a plain
        // back, leaves this list showing.
        if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
            this.setResult(Constants.RESULT_HOME);
            finish();
        }
        else if (resultCode == Constants.RESULT_SEARCH && requestCode == 1) {
            this.setResult(Constants.RESULT_SEARCH);
            finish();
        }
        else if (resultCode == Constants.RESULT_CLOSED
                && requestCode == 1) {
            this.setResult(Constants.RESULT_CLOSED);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void interpret(StringBuilder sb) {
        try {
            // Invalid JSON is logged and reported to CommonManager as an execute error; nothing is
            // cached and the list is unchanged.
            JSONObject jsonObj = new JSONObject(sb.toString());
            String result = JSONUtils.getString(jsonObj, "result");
            if (result != null && "succ".equals(result)) {
                // The raw body is cached before the data is parsed, so the cache branch of
                // initData reads the same shape on the next visit.
                if (FileTools.isExternalStorage()){
                    FileTools.writeFile(ApplicationConfig.JSON_CACHE_PATH
                            + ApplicationConfig.EXHI_INFO_JSON, sb.toString());
                }
                else {
                    FileTools.writeFile(ApplicationConfig.DATA_JSON_CACHE_PATH
                            + ApplicationConfig.EXHI_INFO_JSON, sb.toString());
                }
                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "data");
                List<ExhiInfo> list = JSONObjectParser.parserExhiInfoList(
                        mContext, jsonArray);
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                    Message msg = new Message();
                    msg.what = Constants.REFRESH_ADAPTER;
                    mHandler.sendMessage(msg);
                }
            }
        }
        catch (JSONException e) {
            AutoShowLog.w(TAG, e.getMessage());
            CommonManager.getInstance(mContext).stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
        }
    }

    /**
     * Progress changes go through mHandler so the progress bar is touched on the handler's thread.
     */
    public void launchProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
    }

    public void cancelProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
    }

    /**
     * Rows are grouped under sort-key headers; getView compares each row's key with the key of the
     * row before it.
     */
    private class ExhiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.single_text_tag_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.item_text);
                holder.tagView = (RelativeLayout) convertView
                        .findViewById(R.id.tag_view);
                holder.firstChar = (TextView) convertView
                        .findViewById(R.id.first_char);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            ExhiInfo exhiInfo = mList.get(position);
            if (exhiInfo != null) {
                holder.text.setText(exhiInfo.getName());
                // Show the section header only when the sort key changes
                String currentStr = exhiInfo.getSortKey();
                // Starting from a single space means row 0 gets a header unless its key is itself
                // a space. Example: keys A, A, B give a header on rows 0 and 2 and none on row 1.
                String previewStr = " ";
                if (position - 1 >= 0) {
                    previewStr = mList.get(position - 1).getSortKey();
                }
                // Visibility is set in both branches because a recycled row view may still show
                // the header from its earlier position.
                if (!previewStr.equals(currentStr)) {
                    holder.firstChar.setText(currentStr);
                    holder.tagView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text;

            RelativeLayout tagView;

            TextView firstChar;
        }
    }

}

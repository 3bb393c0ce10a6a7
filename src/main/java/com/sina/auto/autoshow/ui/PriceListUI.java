/*
 * Lists price ranges and opens a car search for the tapped range. initData prefers a cached JSON
 * file, kept on external storage when present and otherwise in the app data path. With no cache
 * file and a connection, it requests the list from the network, and the reply arrives in
 * interpret, which caches a successful body. Both paths add parsed Price items to mList and post
 * REFRESH_ADAPTER so the list redraws on the handler's thread. A tapped row opens
 * AutoTypeResultGallery with request code 1, and its home, search or closed results are passed up
 * by finishing with the same code.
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
import android.widget.TextView;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.Price;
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

/**
 * 价格
 * 
 */
public class PriceListUI extends BaseUI implements View.OnClickListener,
		JSONInterpret, AdapterView.OnItemClickListener {

	private static final String TAG = "PriceList";
	private Context mContext;
	private Button mCloseBtn;
	private ImageButton mBackBtn;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private PriceAdapter mAdapter;
	/**
	 * Shared by both load paths and the adapter; entries are only ever added to it.
	 */
	private List<Price> mList;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW: // 展现进度条
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			case Constants.DIALOG_DISMISS: // 隐藏进度条
				mProgressBar.setVisibility(View.INVISIBLE);
				break;

			// The list is made visible only once data has arrived, and notifyDataSetInvalidated
			// makes the ListView rebuild its rows from mList.
			case Constants.REFRESH_ADAPTER: // 展现列表
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetInvalidated();
				break;
			}
			super.handleMessage(msg);
		}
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
		mTitle.setText(R.string.price_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mList = new ArrayList<Price>();
		mAdapter = new PriceAdapter();
		mListView.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		// Only whether the file exists decides the path; its age and contents are not checked
		// here.
		boolean isExist = false;
		if (FileTools.isExternalStorage()) {
			File file = new File(ApplicationConfig.JSON_CACHE_PATH
					+ ApplicationConfig.PRICE_JSON);
			if (file.exists()) {
				isExist = true;
			}
		} else {
			File file = new File(ApplicationConfig.DATA_JSON_CACHE_PATH
					+ ApplicationConfig.PRICE_JSON);
			if (file.exists()) {
				isExist = true;
			}
		}

		if (!isExist) {
			// With no connection at all, the screen shows only a toast and makes no retry.
			if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
				if (!SettingSharePreference.getHasShow(mContext)) {
					tipsForFlow(mContext);
				}
				CommonManager
						.getInstance(this)
						.asyncGetRequest(
								"http://gallery.newsportal.example/interface/general/chezhan/price_list.php?encode=utf-8&format=json",
								this);
			} else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			try {
				String str;
				if (FileTools.isExternalStorage()) {
					str = FileTools.readFileString(
							ApplicationConfig.JSON_CACHE_PATH
									+ ApplicationConfig.PRICE_JSON);
				} else {
					str = FileTools.readFileString(
							ApplicationConfig.DATA_JSON_CACHE_PATH
									+ ApplicationConfig.PRICE_JSON);
				}
				JSONObject json = new JSONObject(str);
				String result = JSONUtils.getString(json, "result");
				// Only a "result" of "succ" fills the list; any other value leaves it empty, but
				// the progress bar is still hidden below.
				if (result != null && "succ".equals(result)) {
					JSONArray data = JSONUtils.getJSONArray(json, "data");
					List<Price> list = JSONObjectParser.parserPriceList(
							mContext, data);
					if (list != null && list.size() > 0) {
						mList.addAll(list);
						Message msg = new Message();
						msg.what = Constants.REFRESH_ADAPTER;
						mHandler.sendMessage(msg);
					}
				}
				// Hidden here directly because this path makes no network call.
				mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			} catch (JSONException e) {
				e.printStackTrace();
				// A cache file that does not parse is dropped, so the next visit asks the network.
				new File((FileTools.isExternalStorage() ? ApplicationConfig.JSON_CACHE_PATH
						: ApplicationConfig.DATA_JSON_CACHE_PATH) + ApplicationConfig.PRICE_JSON).delete();
				mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		case R.id.close_btn:
			setResult(Constants.RESULT_CLOSED);
			this.finish();

			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mList directly, matching getItemId, which returns the position.
		Price price = mList.get(position);
		if (price != null) {
			NavigationManager manager = NavigationManager.getInstance();
			// Clears the shared navigation state and marks it PRICE_CATEGORY before the gallery
			// opens.
			manager.clearNavigation();
			manager.setType(Constants.PRICE_CATEGORY);

			Intent intent = new Intent(this, AutoTypeResultGallery.class);
			intent.putExtra("title", price.getText());
			// The search is built from the saved gid and this range's min and max, with the two
			// null arguments left empty; min and max also travel as extras on their own.
			intent.putExtra("params", APIProtocol.subBrandSearch(
					ExhiSharePreference.getGid(mContext), null, null,
					price.getMin(), price.getMax()));
			intent.putExtra("min", price.getMin());
			intent.putExtra("max", price.getMax());
			this.startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request 1 are forwarded, and each of the three codes is set again as
		// this screen's own result, so the action passes on up to its caller.
		if (Constants.RESULT_HOME == resultCode && 1 == requestCode) {
			setResult(Constants.RESULT_HOME);
			this.finish();
		} else if (Constants.RESULT_SEARCH == resultCode && 1 == requestCode) {
			setResult(Constants.RESULT_SEARCH);
			this.finish();
		} else if (Constants.RESULT_CLOSED == resultCode && 1 == requestCode) {
			setResult(Constants.RESULT_CLOSED);
			this.finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void interpret(StringBuilder content) {
		try {
			JSONObject json = new JSONObject(content.toString());
			String result = JSONUtils.getString(json, "result");
			// A reply whose result is not succ is neither written nor shown, so it never replaces
			// an existing cache file.
			if (result != null && "succ".equals(result)) {
				// Written before the data array is parsed, so the cache holds the raw reply
				// exactly as received.
				if (FileTools.isExternalStorage()) {
					FileTools.writeFile(ApplicationConfig.JSON_CACHE_PATH
							+ ApplicationConfig.PRICE_JSON, content.toString());
				} else {
					FileTools.writeFile(
							ApplicationConfig.DATA_JSON_CACHE_PATH
									+ ApplicationConfig.PRICE_JSON, content.toString());
				}
				JSONArray data = JSONUtils.getJSONArray(json, "data");
				List<Price> list = JSONObjectParser.parserPriceList(mContext,
						data);
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					Message msg = new Message();
					msg.what = Constants.REFRESH_ADAPTER;
					mHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is reported to CommonManager as an execute error and
			// is not cached.
			AutoShowLog.w(TAG, e.getMessage());
			CommonManager.getInstance(mContext).stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
		}
	}

	/**
	 * JSONInterpret callbacks. Both only post to mHandler, so the progress bar is changed on the
	 * handler's thread whichever thread calls them.
	 */
	public void launchProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}

	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}

	private class PriceAdapter extends BaseAdapter {

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows: a row is inflated only when convertView is null, and its TextView is kept
		 * in a ViewHolder tag so later calls skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.single_text_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Price price = mList.get(position);
			// A null entry leaves a recycled row showing whatever text it last held.
			if (price != null) {
				holder.text.setText(price.getText());
			}
			return convertView;

		}

		private class ViewHolder {
			TextView text;
		}
	}
}

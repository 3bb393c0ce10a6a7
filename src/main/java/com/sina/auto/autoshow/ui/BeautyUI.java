/*
 * Shows a paged list of picture sets loaded from the network. On the first page the leading
 * entries fill a swipeable gallery header, which has dot indicators and a caption, and the
 * remaining entries fill a list below it. onCreate wires the views and calls initData, which sends
 * the first request through CommonManager with this activity as the JSONInterpret callback.
 * interpret parses each reply and posts a message to mHandler, which on the UI thread either
 * builds the header, footer and adapters (INIT_LAYOUT) or appends rows (REFRESH_ADAPTER).
 * Scrolling near the end sets isEnd, and the next scroll-state change starts a GetDataTask for the
 * following page; isLoadMore and isLoading decide which progress indicator is toggled and block
 * overlapping requests. Tapping a gallery item or a list row opens AutoModelDetailsGallery for
 * that entry.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sina.mobileads.Ad;
import cn.sina.mobileads.AdListener;
import cn.sina.mobileads.AdRequest;
import cn.sina.mobileads.view.BannerAd;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.Common;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AsyncImageLoader;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.widget.UGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BeautyUI extends BaseUI implements View.OnClickListener, JSONInterpret,
		AdapterView.OnItemClickListener, AdListener, AbsListView.OnScrollListener {
	private static final String TAG = "BeautyUI";
	/**
	 * Handler message id that builds the header, footer and adapters. interpret sends it only for
	 * the first page.
	 */
	private static final int INIT_LAYOUT = 2;

	private ImageButton mBackBtn;
	private ImageButton mSearchBtn;
	private UGallery mGallery;
	private View mHeaderView;
	private View mFooterView;
	private BannerAd mBannerAd;
	private List<Common> mListGallery;
	private List<Common> mList;
	private ListView mListView;
	private BeautyImageAdapter mImageAdapter;
	private BeautyAdapter mAdapter;
	private ProgressBar mProgressBar;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterText;
	private Context mContext;
	private TextView mLabelText;
	private ImageView mDot1;
	private ImageView mDot2;
	private ImageView mDot3;
	private ImageView[] mImageViews = null;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Number of leading first-page entries taken for the header gallery. It is also the length of
	 * mImageViews, with one dot per gallery slot.
	 */
	private static final int GALLERY_NUM = 3;
	/**
	 * Number of the last page requested. It starts at 1 and is pre-incremented in
	 * onScrollStateChanged before each load-more request.
	 */
	private int mCurPage = 1;
	/**
	 * Set by the first load-more attempt and never cleared. From then on every reply goes to
	 * REFRESH_ADAPTER, and progress shows in the footer instead of mProgressBar.
	 */
	private boolean isLoadMore;
	/**
	 * True while the visible rows reach the last or second-to-last row of the list; onScroll sets
	 * it.
	 */
	private boolean isEnd;
	/**
	 * Blocks a second load-more while one is running. It is set before GetDataTask starts and
	 * cleared by DIALOG_DISMISS in load-more mode.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.beauty);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mListGallery = new ArrayList<Common>();
		mList = new ArrayList<Common>();
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mAsyncImageLoader = new AsyncImageLoader();
		initData();
	}

	private void initData() {
		// A result of 0 is treated as having no connection, in which case only a toast appears and
		// nothing is requested.
		if (NetworkState.searchCommuType(this) != 0) {
			requestData(mCurPage);
		} else {
			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The parameter shadows the mCurPage field, so the page sent is the one the caller passes. It
	 * asks getCommon for that page with 15 entries, first showing the flow tip if the preference
	 * says it has not been shown yet.
	 */
	private void requestData(int mCurPage) {
		if (!SettingSharePreference.getHasShow(mContext)) {
			tipsForFlow(mContext);
		}
		CommonManager.getInstance(this).asyncGetRequest(
				APIProtocol.getCommon(2, mCurPage, 15), BeautyUI.this);
	}

	/**
	 * Runs once, on the UI thread through INIT_LAYOUT, after the first page has been split. The
	 * header and footer are added before setAdapter, which is the order older ListView versions
	 * require.
	 */
	private void initGallery() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.gallery_header, null);
		mGallery = (UGallery) mHeaderView.findViewById(R.id.gallery);
		mImageAdapter = new BeautyImageAdapter();
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemSelectedListener(gallerySelect);
		mGallery.setOnItemClickListener(galleryClick);
		mLabelText = (TextView) mHeaderView.findViewById(R.id.label_text);
		mDot1 = (ImageView) mHeaderView.findViewById(R.id.dot1);
		mDot2 = (ImageView) mHeaderView.findViewById(R.id.dot2);
		mDot3 = (ImageView) mHeaderView.findViewById(R.id.dot3);
		mImageViews = new ImageView[GALLERY_NUM];
		mImageViews[0] = mDot1;
		mImageViews[1] = mDot2;
		mImageViews[2] = mDot3;

		mBannerAd = (BannerAd) mHeaderView.findViewById(R.id.banner);
		// The banner sits inside the header view, so it scrolls away with the gallery; onDestroy
		// releases it.
		AdRequest adRequest = new AdRequest();
		mBannerAd.loadAd(adRequest);

		mListView.addHeaderView(mHeaderView);
		mFooterView = inflater.inflate(R.layout.footer_view, null);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.loading_text);

		mListView.addFooterView(mFooterView);
		mAdapter = new BeautyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		// Clears every dot, then highlights dot 0 with the first gallery entry's name to match the
		// gallery's starting selection.
		setImageDotsTextNull(mLabelText, mImageViews);
		updateImageDotsText(0, mListGallery.get(0), mImageViews);
	}

	@Override
	protected void onDestroy() {
		// mBannerAd is assigned only in initGallery, so it is still null if the first page never
		// arrived.
		if (mBannerAd != null)
			mBannerAd.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(this, SearchUI.class);
			intent.putExtra("type", "beauty");
			// Request code 1 is matched in onActivityResult, where a RESULT_HOME answer closes
			// this screen as well.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void interpret(StringBuilder stringBuilder) {
		try {
			// Null values in the text are replaced through JSONUtils before the text is parsed as
			// a JSONArray.
			String jsonString = JSONUtils.replaceNullValues(stringBuilder.toString());
			JSONArray array = new JSONArray(jsonString);
			List<Common> temp = JSONObjectParser.parserCommonList(mContext,
					array);
			// isLoadMore false means this is the first page. A null result on the first page falls
			// into the else branch and is ignored there.
			if (!isLoadMore && temp != null) {
				// the first items fill the header gallery, the rest go to the list
				for (int i = 0; i < GALLERY_NUM && i < temp.size(); ++i) {
					mListGallery.add(temp.get(i));
				}
				// Example: a reply of 15 entries puts indexes 0 to 2 in the gallery and 3 to 14 in
				// the list as 12 rows. With 3 or fewer entries the list stays empty.
				for (int i = GALLERY_NUM; i < temp.size(); ++i) {
					mList.add(temp.get(i));
				}
				// The layout is built only now, so the gallery adapter counts the entries just
				// added.
				mHandler.sendEmptyMessage(INIT_LAYOUT);
			} else {
				if (temp != null && temp.size() > 0) {
					// the rows reach mList with REFRESH_ADAPTER, on the UI thread, as the adapter is told
					mHandler.obtainMessage(Constants.REFRESH_ADAPTER, temp).sendToTarget();
				}
			}
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			// A reply that cannot be parsed is reported to CommonManager as an execute error. No
			// message is posted, so no layout is built.
			CommonManager.getInstance(mContext).stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
		}
	}

	@Override
	public void launchProgress() {
		// JSONInterpret progress callback. The handler shows either the footer indicator or the
		// full-screen bar, depending on isLoadMore.
		mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}

	/**
	 * Created as a field of the activity, so its messages run on the UI thread. Every view change
	 * triggered by the request callbacks passes through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_LAYOUT:
				initGallery();
				break;
			case Constants.DIALOG_SHOW:
				if (isLoadMore) {
					mFooterProgressBar.setVisibility(View.VISIBLE);
					mFooterText.setText(getString(R.string.loading_text));
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			case Constants.DIALOG_DISMISS:
				if (isLoadMore) {
					// Clearing isLoading here is what lets onScrollStateChanged start the next
					// page.
					isLoading = false;
					mFooterProgressBar.setVisibility(View.GONE);
					mFooterText.setText(getString(R.string.load_more));
				} else {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				break;
			case Constants.REFRESH_ADAPTER:
				// Appending on the UI thread, immediately before notifyDataSetChanged, keeps the
				// adapter's count in step with the data.
				mList.addAll((List<Common>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private class BeautyImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// At most GALLERY_NUM, because interpret adds no more than that.
			return mListGallery.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; the click and select listeners read
			// mListGallery directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ImageViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.gallery_item, null);
				holder = new ImageViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.item_image);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
				view.setTag(holder);
			} else {
				holder = (ImageViewHolder) view.getTag();
			}
			Common common = mListGallery.get(position);
			String imageUrl = common.getImageUrl();
			// Only non-empty URLs are passed to AsyncImageLoader, together with the item's own
			// progress bar.
			if (imageUrl != null && !"".equals(imageUrl)) {
				mAsyncImageLoader.getImageSwitcherItem(mContext, imageUrl,
						holder.imageView, holder.progressBar);
			}
			return view;
		}

		private class ImageViewHolder {
			private ImageView imageView;
			private ProgressBar progressBar;
		}
	}

	private class BeautyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// These are adapter positions, which do not include the header. onItemClick receives
			// ListView positions and subtracts 1.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.item_image);
				holder.textView = (TextView) view.findViewById(R.id.item_text);
				holder.numText = (TextView) view.findViewById(R.id.item_num);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Common common = mList.get(position);
			if (common != null) {
				String imageUrl = common.getSmallImageUrl();
				if (imageUrl != null && !"".equals(imageUrl)) {
					// Tags the ImageView with its URL before the load starts, and mListView is
					// passed along with it.
					holder.imageView.setTag(imageUrl);
					mAsyncImageLoader.getListViewLogoItem(mContext, imageUrl,
							holder.imageView, mListView);
				}
				holder.textView.setText(common.getName());
				holder.numText.setText(common.getNumber());
			}
			return view;
		}

		private class ViewHolder {
			private ImageView imageView;
			private TextView textView;
			private TextView numText;
		}
	}

	/**
	 * Gallery positions index mListGallery directly, because the gallery has no header row.
	 */
	private AdapterView.OnItemClickListener galleryClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Common common = mListGallery.get(position);
			Intent intent = new Intent(mContext, AutoModelDetailsGallery.class);
			intent.putExtra("title", common.getName());
			intent.putExtra("params", APIProtocol.getPhotoByHDid(common.getHDId()));
			intent.putExtra("type", "beauty");
			intent.putExtra("modelId", common.getModelId());
			intent.putExtra("uid", common.getUid());
			startActivity(intent);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the gallery header
		if (position > 0 && position <= mList.size()) {
			// The upper bound skips the footer. Example: with 12 rows, positions 1 to 12 map to
			// mList 0 to 11, and position 13 (the footer) is ignored.
			Common common = mList.get(position - 1);
			Intent intent = new Intent(mContext, AutoModelDetailsGallery.class);
			intent.putExtra("title", common.getName());
			intent.putExtra("params", APIProtocol.getPhotoByHDid(common.getHDId()));
			intent.putExtra("type", "beauty");
			intent.putExtra("modelId", common.getModelId());
			intent.putExtra("uid", common.getUid());
			startActivity(intent);
		}
	}

	/**
	 * Resets every dot to the normal drawable and clears the caption. Calling it before
	 * updateImageDotsText leaves exactly one dot highlighted.
	 */
	public void setImageDotsTextNull(TextView label, ImageView[] imageViews) {
		for (ImageView imageView : imageViews) {
			imageView.setImageResource(R.drawable.dot_normal);
		}
		label.setText("");
	}

	/**
	 * Writes to mLabelText rather than to a label passed in. position must be below
	 * imageViews.length, which is GALLERY_NUM.
	 */
	public void updateImageDotsText(int position, Common common,
			ImageView[] imageViews) {
		mLabelText.setText(common.getName());
		imageViews[position].setImageResource(R.drawable.dot_pressed);
	}

	private AdapterView.OnItemSelectedListener gallerySelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			setImageDotsTextNull(mLabelText, mImageViews);
			updateImageDotsText(position, mListGallery.get(position), mImageViews);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	@Override
	public void onADClicked(Ad paramAd, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onFailedToReceiveAd(Ad paramAd, AdRequest.ErrorCode paramErrorCode) {
	}

	@Override
	public void onLeaveApplication(Ad paramAd) {
	}

	@Override
	public void onReceiveAd(Ad paramAd) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer. Example: 20 items with 8 visible starting
		// at 11 gives 19 >= 19, so isEnd is set. Because of the -1, reaching the last data row
		// just above the footer already counts as the end.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll-state change while at the end, and isLoading stops repeats. With no
		// network, DIALOG_DISMISS resets the footer text while isLoading stays false, so the next
		// gesture tries again.
		if (isEnd && !isLoading) {
			isLoadMore = true;
			if (NetworkState.searchCommuType(this) != 0) {
				isLoading = true;
				// The page number is incremented before the request is sent, so page 2 is the
				// first one loaded by scrolling.
				new GetDataTask().execute(++mCurPage);
			} else {
				mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			}
		}
	}

	@Override
	public void onPresentScreen(Ad paramAd) {
	}

	/**
	 * Runs requestData off the UI thread; the reply still arrives through interpret.
	 */
	private class GetDataTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			requestData((Integer) params[0]);
			return null;
		}
	}

	@Override
	public void onDismissScreen(Ad paramAd) {
	}

	@Override
	public void onHideBanner(Ad paramAd) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_HOME answer from the search screen started with request code 1 closes this
		// screen too.
		if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

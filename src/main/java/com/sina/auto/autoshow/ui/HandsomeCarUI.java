/*
 * Shows a paged feed of car items: the first page is split into a three-slot image gallery in the
 * list header and the rows below it, and later pages are appended as the user scrolls to the
 * bottom. Each request goes through CommonManager with this activity as the callback object,
 * interpret parses the JSON, and view changes are handed to mHandler, which builds the header,
 * footer and adapter once and later appends rows. The flags isLoadMore, isLoading and isEnd, set
 * by the scroll callbacks, decide whether progress shows in the footer or the main spinner and
 * keep a new page request from starting while one is pending. Taps on gallery or list items open
 * AutoTypeDetailsGallery for that item.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class HandsomeCarUI extends BaseUI implements OnClickListener, JSONInterpret, OnItemClickListener, AdListener, OnScrollListener {
	
	private static final String TAG = "HandsomeCar";
	/**
	 * Number of first-page items moved into the gallery; it matches the three dot views built in
	 * initGallery, so a larger value would index past mImageViews.
	 */
	private static final int GALLERY_NUM 	= 3;	
	/**
	 * Message code that triggers initGallery; it must differ from the Constants codes handled in
	 * the same switch.
	 */
	private static final int INIT_LAYOUT 	= 2;
	
	private Context mContext;
	private UGallery mGallery;
	/**
	 * mListGallery backs the header gallery and mList the rows below it; both are filled from the
	 * first response before any adapter exists.
	 */
	private List<Common> mListGallery, mList;
	
	private CarImageAdapter mImageAdapter;
	private CarAdapter mAdapter;
	
	private View mHeaderView;
	private ImageView mDot1, mDot2, mDot3;
	private TextView mLabelText, mFooterText;
	private ImageView[] mImageViews = null;
	private ProgressBar mProgressBar,mFooterProgressBar;
	private ListView mListView;
	
	private ImageButton mBackBtn,mSearchBtn;
	
	private AsyncImageLoader mAsyncImageLoader;
	private BannerAd mBannerAd;
	private View mFooterView;
	
	/**
	 * Page of the last request; it starts at 1 for the first load and each load-more
	 * pre-increments it, so the second request asks for page 2.
	 */
	private int mCurPage = 1;	
	//加载更多
	private boolean isLoading,isLoadMore,isEnd;
	
	/**
	 * DIALOG_SHOW (11) and DIALOG_DISMISS (22) show and hide progress, INIT_LAYOUT builds the header, list and footer, and
	 * REFRESH_ADAPTER (33) adds the rows that arrived to the list and refreshes it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DIALOG_SHOW:
				// In load-more mode progress shows in the footer row; the main spinner is used
				// only for the first page.
				if(isLoadMore){
					mFooterProgressBar.setVisibility(View.VISIBLE);
					mFooterText.setText(getString(R.string.loading_text));
				}else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			case Constants.DIALOG_DISMISS:
				if (isLoadMore) {
					// Clearing isLoading here is what lets onScrollStateChanged start the next
					// page request.
					isLoading = false;
					mFooterProgressBar.setVisibility(View.GONE);
					mFooterText.setText(getString(R.string.load_more));
				}else {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				break;
			case INIT_LAYOUT:
				initGallery();
				break;
			case Constants.REFRESH_ADAPTER:
				// msg.obj is the parsed page list posted by interpret, so the append and the
				// notify both run on the UI thread.
				mList.addAll((List<Common>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Wires the buttons and list listeners, creates the empty backing lists, then starts the first
	 * load; header, footer and adapter are added later by initGallery once data arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.handsome_car);
		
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
		// A zero from searchCommuType means no connection, and then only a toast is shown and
		// nothing is requested.
		int type = NetworkState.searchCommuType(this);
		
		if (type != 0) {//网络正常

			requestData(mCurPage);
			
		}else {//网络不正常

			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void requestData(int page){
		
		// The flow and power tip is shown only while the stored has-shown flag is false.
		if (!SettingSharePreference.getHasShow(mContext)) {
			//给用户显示流量 省电提醒
			tipsForFlow(mContext);
		}
		// Only the page argument changes between the first load and each load-more request.
		CommonManager.getInstance(this).asyncGetRequest(APIProtocol.getCommon(1, page, 15), this);
	}

	/**
	 * Runs from the INIT_LAYOUT message after the first page is parsed; the header and footer are
	 * added before setAdapter, and the list becomes visible only at the end.
	 */
	private void initGallery() {
		LayoutInflater infl = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = infl.inflate(R.layout.gallery_header, null);
        mGallery = (UGallery) mHeaderView.findViewById(R.id.gallery);
        mImageAdapter = new CarImageAdapter();
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemClickListener(galleryClick);
		mGallery.setOnItemSelectedListener(gallerySelect);
		
		mLabelText = (TextView) mHeaderView.findViewById(R.id.label_text);
		mDot1 = (ImageView) mHeaderView.findViewById(R.id.dot1);
		mDot2 = (ImageView) mHeaderView.findViewById(R.id.dot2);
		mDot3 = (ImageView) mHeaderView.findViewById(R.id.dot3);
		
		// One dot per gallery slot, indexed by the gallery position in updateImageDotsText.
		mImageViews = new ImageView[3];
		mImageViews[0] = mDot1;
		mImageViews[1] = mDot2;
		mImageViews[2] = mDot3;
		
		mBannerAd = (BannerAd) mHeaderView.findViewById(R.id.banner);
		AdRequest adRequest = new AdRequest();
		// The banner starts loading its ad as soon as the header is built; onDestroy releases it.
		mBannerAd.loadAd(adRequest);
		
        mListView.addHeaderView(mHeaderView);
        mFooterView = infl.inflate(R.layout.footer_view,null);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress);
        mFooterText = (TextView) mFooterView.findViewById(R.id.loading_text);
        mListView.addFooterView(mFooterView);
        
        mAdapter = new CarAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
		
		// Clears all dots and the label, then marks slot 0 with the first gallery item's name as
		// the initial selection.
		setImageDotsTextNull(mLabelText, mImageViews);
		updateImageDotsText(0, mListGallery.get(0),mImageViews);
	}

	@Override
	protected void onDestroy() {
		// mBannerAd stays null if the first page never arrived, since the header and banner are
		// only created in initGallery.
		if (mBannerAd != null) {
			mBannerAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(this,SearchUI.class);
			intent.putExtra("type", "handsome_car");
			// Request code 1 is matched in onActivityResult so a home result from search also
			// closes this screen.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void interpret(StringBuilder xml) {
		try {
			//把值为 null 的替换成空字符串，字符串里的 null 不变
			String jsonStr = JSONUtils.replaceNullValues(xml.toString());
			// The response must be a top-level JSON array; anything else throws JSONException and
			// is handled below.
			JSONArray jsonArray = new JSONArray(jsonStr);
			
			List<Common> list = JSONObjectParser.parserCommonList(mContext, jsonArray);
			// First response, not load-more: for example 15 items put items 0 to 2 in the gallery
			// and 3 to 14 straight into mList, since no adapter is attached yet.
			if (!isLoadMore && list != null) {
				for (int i = 0; i < GALLERY_NUM && i < list.size(); i++) {
					// A first page with fewer than GALLERY_NUM items puts them all in the gallery;
					// an empty one builds no layout.
					mListGallery.add(list.get(i));
				}
				for (int i = GALLERY_NUM; i < list.size(); i++) {
					mList.add(list.get(i));
				}
				mHandler.sendEmptyMessage(INIT_LAYOUT);
			}else {
				// A null or empty later page posts nothing, so the list stays unchanged.
				if (list != null && list.size() > 0) {
					// The rows reach mList with REFRESH_ADAPTER, on the UI thread, as the adapter is told.
					mHandler.obtainMessage(Constants.REFRESH_ADAPTER, list).sendToTarget();
				}
			}
			
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			// Parse failures are logged and reported to CommonManager as an execution error state.
			CommonManager.getInstance(mContext).stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
		}
	}

	@Override
	public void launchProgress() {
		// Both progress hooks post to mHandler, which was created on the UI thread, so the view
		// changes run there whichever thread calls them.
		mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}

	/**************Adpater*****************/
	private class CarImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The gallery holds at most GALLERY_NUM items.
			return mListGallery.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
				
				holder = new ImageViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				convertView.setTag(holder);
			}else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			
			Common common = mListGallery.get(position);
			String imageUrl = common.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl)) {
				mAsyncImageLoader.getImageSwitcherItem(mContext, imageUrl, holder.imageView, holder.progressBar);
			}
			
			return convertView;
		}
		
		private class ImageViewHolder{
			public ImageView imageView;
			public ProgressBar progressBar;
		}
		
	}
	
	private class CarAdapter extends BaseAdapter{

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
			ViewHolder holder;
			// Rows are recycled; the holder cached in the view's tag saves repeated findViewById
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
				holder.textView = (TextView) convertView.findViewById(R.id.item_text);
				holder.numText = (TextView) convertView.findViewById(R.id.item_num);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Common car = mList.get(position);
			if (car != null) {			
				//图片
				String imgUrl = car.getSmallImageUrl();
				if (imgUrl != null && !"".equals(imgUrl)) {
					holder.imageView.setTag(imgUrl);
					mAsyncImageLoader.getListViewLogoItem(mContext, imgUrl, holder.imageView,mListView);
				}
				//文字
				holder.textView.setText(car.getName());
				//浏览量
				holder.numText.setText(car.getNumber());
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public ImageView imageView;
			
			public TextView textView;
			
			public TextView numText;
		}		
	}
	
	/********************OnItemClickListener************************/
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header sits at position 0, so row i of mList is position i + 1; for example with 12
		// rows, positions 1 to 12 open an item and 0 (header) and 13 (footer) are ignored.
		if(position>0&&position<=mList.size()){
			Common common = (Common) mList.get(position-1);
			Intent intent = new Intent(mContext,AutoTypeDetailsGallery.class);
			intent.putExtra("title", common.getName());
			intent.putExtra("params", APIProtocol.getPhotoByHDid(common.getHDId()));
			intent.putExtra("type", "handsome");
			startActivity(intent);
		}
	}
	
	private OnItemClickListener galleryClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Gallery positions index mListGallery directly, since the gallery has no header.
			Common common = (Common) mListGallery.get(position);
			Intent intent = new Intent(mContext,AutoTypeDetailsGallery.class);
			intent.putExtra("title", common.getName());
			intent.putExtra("params", APIProtocol.getPhotoByHDid(common.getHDId()));
			intent.putExtra("type", "handsome");
			startActivity(intent);
		}
	};
	
	private OnItemSelectedListener gallerySelect = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			
			// All dots and the label are reset first so only the selected slot ends up pressed.
			setImageDotsTextNull(mLabelText, mImageViews);
			Common item = (Common) mListGallery.get(position);
			updateImageDotsText(position, item, mImageViews);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Puts every dot back to the normal image and clears the label text.
	 */
	public void setImageDotsTextNull(TextView align, ImageView[] items){
		for (ImageView iv : items) {
			iv.setImageResource(R.drawable.dot_normal);
		}
		align.setText("");
	}
	
	/**
	 * select must be below the number of dots, which holds while the gallery has at most three
	 * items.
	 */
	public void updateImageDotsText(int select, Common adItems, ImageView[] items){
		mLabelText.setText(adItems.getName());
		items[select].setImageResource(R.drawable.dot_pressed);
	}

	@Override
	public void onADClicked(Ad paramAd, String url) {
		// Ad clicks open the given URL in whatever app handles ACTION_VIEW.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onReceiveAd(Ad paramAd) {

	}

	@Override
	public void onFailedToReceiveAd(Ad paramAd, AdRequest.ErrorCode paramErrorCode) {

	}

	@Override
	public void onPresentScreen(Ad paramAd) {

	}

	@Override
	public void onDismissScreen(Ad paramAd) {
		
	}

	@Override
	public void onLeaveApplication(Ad paramAd) {

	}

	@Override
	public void onHideBanner(Ad paramAd) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// isEnd is set once the visible range reaches the second-to-last position; for example 17
		// positions (header, 15 rows, footer) with first 10 and 6 visible gives 16 >= 16.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires on any scroll state change, including the return to idle, while the end is in view
		// and no page is loading.
		if (isEnd && !isLoading) {
			// isLoadMore is never set back to false, so from here on progress and responses are
			// handled as load-more.
			isLoadMore = true;
			int type = NetworkState.searchCommuType(this);
			if (type != 0) {//网络正常
				isLoading = true;
				// The page is incremented before the task runs, so the first load-more asks for
				// page 2.
				new GetDataTask().execute(++mCurPage);
			} else {//网络不正常
				// Without a connection nothing is requested and the footer is put back to its
				// load-more text.
				mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
			}
		}
	}
	
	private class GetDataTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// The boxed page number passed to execute is unboxed and handed to requestData from
			// the background thread.
			requestData((Integer) params[0]);
			return null;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_HOME from the search screen started with code 1 closes this activity as well.
		if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Builds a menu of search categories, shows it in a ListView with group headers, and opens the
 * matching list screen when a row is tapped. The "type" extra of the launching Intent picks which
 * categories appear, and each item's int type code drives both its icon and its destination. Every
 * destination is started with request code 1; when one returns RESULT_HOME or RESULT_CLOSED this
 * screen finishes too, passing RESULT_HOME on to its own caller. The adapter and the click handler
 * both read mList directly, so a row's position is its index in that list.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述: 搜索界面
 *
 */
public class SearchUI extends BaseUI implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Type codes stored in each SearchItem. onItemClick and getItemImage both switch on them, so a
	 * new category needs a value here and a case in both methods.
	 */
	private static final int VENUES = 0;
	private static final int BRAND = 1;
	private static final int PRICE = 2;
	private static final int AUTO_TYPE = 3;
	private static final int VENUES_MODEL = 4;
	private static final int AUTO_MODEL_SEARCH = 5;

	private Context mContext;

	private Button mCloseBtn;

	private ListView mListView;

	private SearchAdapter mAdapter;

	private List<SearchItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.search);
		mCloseBtn = (Button) this.findViewById(R.id.close_btn); 
		mCloseBtn.setOnClickListener(this);
		mListView = (ListView) this.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// mList must exist before setAdapter, because the ListView may call getCount, which reads
		// mList.size(), as soon as the adapter is attached.
		mList = new ArrayList<SearchItem>();
		mAdapter = new SearchAdapter();
		mListView.setAdapter(mAdapter);
		initData();

	}

	/**
	 * Builds all six items, then adds a subset to mList. "handsome_car" gives the four car items,
	 * "beauty" gives the two model items, and any other value, including a missing extra, gives
	 * all six with tags set.
	 */
	private void initData() {
		mList.clear();
		SearchItem venues = new SearchItem();
		venues.setTitle(getString(R.string.venues_item));
		venues.setHint(getString(R.string.venues_item_hint));
		venues.setImage(getItemImage(VENUES));
		venues.setType(VENUES);
		SearchItem brand = new SearchItem();
		brand.setTitle(getString(R.string.brand_item));
		brand.setHint(getString(R.string.brand_item_hint));
		brand.setImage(getItemImage(BRAND));
		brand.setType(BRAND);
		SearchItem price = new SearchItem();
		price.setTitle(getString(R.string.price_item));
		price.setHint(getString(R.string.price_item_hint));
		price.setImage(getItemImage(PRICE));
		price.setType(PRICE);
		SearchItem autoType = new SearchItem();
		autoType.setTitle(getString(R.string.auto_type_item));
		autoType.setHint(getString(R.string.auto_type_item_hint));
		autoType.setImage(getItemImage(AUTO_TYPE));
		autoType.setType(AUTO_TYPE);
		SearchItem venuesModel = new SearchItem();
		venuesModel.setTitle(getString(R.string.venues_item));
		venuesModel.setHint(getString(R.string.venues_item_hint));
		venuesModel.setImage(getItemImage(VENUES_MODEL));
		venuesModel.setType(VENUES_MODEL);
		SearchItem modelSearch = new SearchItem();
		modelSearch.setTitle(getString(R.string.auto_model_search_item));
		modelSearch.setHint(getString(R.string.auto_model_search_item_hint));
		modelSearch.setImage(getItemImage(AUTO_MODEL_SEARCH));
		modelSearch.setType(AUTO_MODEL_SEARCH);
		// getStringExtra returns null when the extra is absent, so a plain launch falls through to
		// the combined list.
		String type = getIntent().getStringExtra("type");
		if (type != null && ("handsome_car").equals(type)) {
			mList.add(venues);
			mList.add(brand);
			mList.add(price);
			mList.add(autoType);
		} else if (type != null && ("beauty").equals(type)) {
			mList.add(venuesModel);
			mList.add(modelSearch);
		} else {
			// Tags are set only in this branch, so group headers appear only in the combined list.
			// The first four rows share the show_auto label and the last two share auto_model.
			venues.setTag(getString(R.string.show_auto));
			mList.add(venues);
			brand.setTag(getString(R.string.show_auto));
			mList.add(brand);
			price.setTag(getString(R.string.show_auto));
			mList.add(price);
			autoType.setTag(getString(R.string.show_auto));
			mList.add(autoType);
			venuesModel.setTag(getString(R.string.auto_model));
			mList.add(venuesModel);
			modelSearch.setTag(getString(R.string.auto_model));
			mList.add(modelSearch);
		}
		mListView.setVisibility(View.VISIBLE);
		// The list was filled after the adapter was attached, so the adapter must be told to
		// redraw.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight to mList because the adapter serves rows in list order with
		// no headers or footers of its own.
		SearchItem searchItem = mList.get(position);
		NavigationManager.getInstance().clearNavigation();
		switch (searchItem.getType()) {
		case VENUES:
			Intent venuesIntent = new Intent(this, ExhiSecondListUI.class);
			venuesIntent.putExtra("type", "auto_type");
			// Request code 1 is shared by every destination and is the code that onActivityResult
			// checks.
			startActivityForResult(venuesIntent, 1);
			break;
		case BRAND:
			Intent brandIntent = new Intent(this, BrandListUI.class);
			startActivityForResult(brandIntent, 1);
			break;
		case PRICE:
			Intent priceIntent = new Intent(this, PriceListUI.class);
			startActivityForResult(priceIntent, 1);
			break;
		case AUTO_TYPE:
			Intent autoTypeIntent = new Intent(this, AutoTypeListUI.class);
			startActivityForResult(autoTypeIntent, 1);
			break;
		case VENUES_MODEL:
			Intent venuesModelIntent = new Intent(this, ExhiSecondListUI.class);
			venuesModelIntent.putExtra("type", "model_type");
			startActivityForResult(venuesModelIntent, 1);
			break;
		case AUTO_MODEL_SEARCH:
			Intent modelSearchIntent = new Intent(this,
					AutoModelSearchUI.class);
			startActivityForResult(modelSearchIntent, 1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_HOME from a child is passed up with setResult before finishing, so the whole
		// stack can unwind to home. RESULT_CLOSED only closes this screen.
		if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
			setResult(Constants.RESULT_HOME);
			finish();
		} else if (resultCode == Constants.RESULT_CLOSED && requestCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Falls back to the venues drawable for an unknown code. VENUES and VENUES_MODEL deliberately
	 * share the same icon.
	 */
	private int getItemImage(int type) {
		int resId = R.drawable.venues;
		switch (type) {
		case VENUES:
			resId = R.drawable.venues;
			break;
		case BRAND:
			resId = R.drawable.brand;
			break;
		case PRICE:
			resId = R.drawable.price;
			break;
		case AUTO_TYPE:
			resId = R.drawable.auto_type;
			break;
		case VENUES_MODEL:
			resId = R.drawable.venues;
			break;
		case AUTO_MODEL_SEARCH:
			resId = R.drawable.auto_model_search;
			break;
		}

		return resId;
	}

	private class SearchAdapter extends BaseAdapter {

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
			// Inflates and caches the child views only for a new row. A recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.text = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.hintText = (TextView) convertView
						.findViewById(R.id.item_hint);
				holder.tagView = (RelativeLayout) convertView
						.findViewById(R.id.tag_view);
				holder.firstChar = (TextView) convertView
						.findViewById(R.id.first_char);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchItem searchItem = mList.get(position);

			if (searchItem != null) {
				holder.image.setImageResource(searchItem.getImage());
				holder.text.setText(searchItem.getTitle());
				holder.hintText.setText(searchItem.getHint());

				// A header shows when this row's tag is non-null and differs from the previous
				// row's tag. In the combined list, row 0 is compared with " " and gets the
				// show_auto header. Row 4 (auto_model) differs from row 3 (show_auto) and gets a
				// new header, while rows 1 to 3 hide it.
				String currentStr = searchItem.getTag();
				String previewStr;
				if (position - 1 >= 0) {
					previewStr = mList.get(position - 1).getTag();
				} else {
					previewStr = " ";
				}
				if (currentStr != null && !previewStr.equals(currentStr)) {
					holder.firstChar.setText(currentStr);
					holder.tagView.setVisibility(View.VISIBLE);
				} else {
					// This must be set explicitly because a recycled row may still have its header
					// visible from an earlier position.
					holder.tagView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			TextView text;
			TextView hintText;
			RelativeLayout tagView;
			TextView firstChar;

		}

	}

}

/*
 * Lists the fixed car-type names from the cartype_string resource array and opens a result gallery
 * for the tapped type. Each type gets the id of its 1-based position in the array, which is passed
 * both as classId and into the search URL built by APIProtocol.subBrandSearch. The result gallery
 * is started with request code 1, and its home, search or closed result is handed to this screen's
 * caller before this screen finishes, so those exits close the whole chain. The close button
 * itself reports RESULT_CLOSED, while back just finishes.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.model.AutoType;
import com.sina.auto.autoshow.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型列表界面
 */
public class AutoTypeListUI extends BaseUI implements View.OnClickListener,AdapterView.OnItemClickListener {

    private Context mContext;
    private ImageButton mBackBtn;
    private Button mCloseBtn;
    private TextView mTitle;
    private ListView mListView;
    private AutoTypeAdapter mAdapter;
    /**
     * Filled once in initData and read by the adapter and the click handler by position.
     */
    private List<AutoType> mList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.search_list);
        
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        
        mCloseBtn = (Button)findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.auto_type_list);
        
        mListView = (ListView)findViewById(R.id.listview);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList<AutoType>();
        mAdapter = new AutoTypeAdapter();
        mListView.setAdapter(mAdapter);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData(){
		String[] cartypes = this.getResources().getStringArray(R.array.cartype_string);
		for(int i=0;i<cartypes.length;i++){
			AutoType autoType = new AutoType();
			// Ids follow array order: the first name gets "1", the fifth "5"; the search and
			// classId depend on this order.
			autoType.setId(""+(i+1));
			autoType.setText(cartypes[i]);
			mList.add(autoType);
		}
	   
		mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.close_btn:
			// Tells the caller to close as well, unlike the back button, which finishes without a
			// result.
			setResult(Constants.RESULT_CLOSED);
			finish();
			break;
		default:
			break;
		}
    }
       
    /**
     * Shows one text row per AutoType, reusing recycled rows through a ViewHolder stored in the
     * row's tag.
     */
    private class AutoTypeAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView text;
		}
    	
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.single_text_item, null);
				holder = new ViewHolder();
				holder.text = (TextView)view.findViewById(R.id.item_text);
				view.setTag(holder);
			} else {
				// A recycled row already has its holder, so findViewById runs only once per
				// inflated row.
				holder = (ViewHolder) view.getTag();
			}
			AutoType autoType = mList.get(position);
			if (autoType != null) {
				holder.text.setText(autoType.getText());
			}
			return view;
		}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AutoType autoType = mList.get(position);
		if(autoType!=null){
	    	NavigationManager manager = NavigationManager.getInstance();
	    	// Navigation state is reset and marked as a category search before the result gallery
	    	// opens.
	    	manager.clearNavigation();
	    	manager.setType(Constants.TYPE_CATEGORY);
        	Intent intent = new Intent(this, AutoTypeResultGallery.class);
        	intent.putExtra("title", autoType.getText());
        	// The URL is built with the stored gid and this type's id, leaving the other three
        	// search fields null.
        	intent.putExtra("params", APIProtocol.subBrandSearch(ExhiSharePreference.getGid(mContext), autoType.getId(), null, null, null));
        	intent.putExtra("classId", autoType.getId());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the gallery opened with request code 1 are passed on; any other result
		// leaves this screen open.
		if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
			setResult(Constants.RESULT_HOME);
			finish();
		}else if(resultCode == Constants.RESULT_SEARCH && requestCode == 1){
			setResult(Constants.RESULT_SEARCH);
			finish();
		}else if(resultCode == Constants.RESULT_CLOSED && requestCode == 1){
			setResult(Constants.RESULT_CLOSED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows the sub-items of one hall, taken from the static Constants.list that ExhiSecondListUI
 * fills just before starting this screen, with the hall's title and classId read from the intent.
 * With no items it toasts an error and finishes. Tapping an item opens AutoTypeResultGallery when
 * the forwarded type is "auto_type", after recording the hall in NavigationManager, and
 * AutoModelResultGallery otherwise. Both get request parameters built from the stored gid and the
 * item's classid. Home, search and close results from the gallery are passed upward the same way
 * as in the parent list.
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
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.model.ExhiInfo;
import com.sina.auto.autoshow.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

public class ExhiThridListUI extends BaseUI implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    final static String TAG = "ExhiThridList";

    private Button mCloseBtn;

    private ImageButton mBackBtn;

    private Context mContext;

    private String mType;

    private ListView mListView;

    private ExhiAdapter mAdapter;

    private List<ExhiInfo> mList;

    private TextView mTitle;

    /**
     * classId of the parent hall, stored in NavigationManager on the auto_type path.
     */
    private String mPreId;

    private String mPreTitle;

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
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList<ExhiInfo>();
        mAdapter = new ExhiAdapter();
        mListView.setAdapter(mAdapter);
        // Called after the adapter is attached, because it fills mList and notifies mAdapter
        // directly.
        initData();
    }

    private void initData() {
        mType = getIntent().getStringExtra("type");
        mPreId = getIntent().getStringExtra("classId");
        mPreTitle = getIntent().getStringExtra("title");
        mTitle.setText(mPreTitle);
        // Reads the shared static list, which holds the entries of the hall last tapped in
        // ExhiSecondListUI; its elements are added to this screen's own mList.
        List<ExhiInfo> list = Constants.list;
        if (list != null && list.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        else {
            Toast.makeText(this,
                    R.string.request_data_error, Toast.LENGTH_SHORT).show();
            // No result is set before finishing, so the parent list stays open.
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        case R.id.close_btn:
            this.setResult(Constants.RESULT_CLOSED);
            finish();
            break;

        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ExhiInfo exhiInfo = mList.get(position);
        if (exhiInfo != null) {
            // Only the exact string "auto_type" takes this branch; null or any other type opens
            // the model gallery.
            if (mType != null && "auto_type".equals(mType)) {
                NavigationManager manager = NavigationManager.getInstance();
                manager.clearNavigation();
                manager.setType(Constants.EXHI_CATEGORY);
                // The hall recorded here is the parent one (mPreTitle, mPreId), not the tapped
                // item.
                manager.setHallName(mPreTitle);
                manager.setHallId(mPreId);
                Intent intent = new Intent(this, AutoTypeResultGallery.class);
                intent.putExtra("title", exhiInfo.getName());
                // The request built from the current gid and the tapped item's classid is passed
                // ready-made to the gallery.
                intent.putExtra("params", APIProtocol.getSubbrandByGID(
                        ExhiSharePreference.getGid(mContext), exhiInfo
                                .getClassid()));
                intent.putExtra("classId", exhiInfo.getClassid());
                this.startActivityForResult(intent, 1);
            }
            else {
                Intent intent = new Intent(this, AutoModelResultGallery.class);
                intent.putExtra("title", exhiInfo.getName());
                intent.putExtra("params", APIProtocol.getModelByGID(
                        ExhiSharePreference.getGid(mContext), exhiInfo
                                .getClassid()));
                intent.putExtra("classId", exhiInfo.getClassid());
                this.startActivityForResult(intent, 1);
                
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Same propagation as ExhiSecondListUI: request code 1 with a home, search or close result
        // is re-sent upward and this screen finishes.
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

    /**
     * Plain one-line rows with no section headers, in mList order.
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
                        R.layout.single_text_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.item_text);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            ExhiInfo exhiInfo = mList.get(position);
            // A null entry leaves a recycled row showing its previous text.
            if (exhiInfo != null) {
                holder.text.setText(exhiInfo.getName());
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text;
        }

    }

}

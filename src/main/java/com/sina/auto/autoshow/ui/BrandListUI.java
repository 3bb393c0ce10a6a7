/*
 * Shows the exhibition's brand list with an A–Z side index, loading brands from a JSON cache file
 * when one exists and otherwise from the network. Both paths parse a "succ" response into mList
 * and post REFRESH_ADAPTER to mHandler, which redraws the list and rebuilds the letter index
 * (mAlphaIndexer and mSections). Touching a letter in the side bar jumps the list to that group
 * and briefly shows the letter in an overlay window, which is added in onCreate and must be
 * removed in onDestroy. Tapping a brand opens the sub-brand gallery, and some of the gallery's
 * result codes are passed back up to this screen's caller.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.sina.auto.autoshow.model.Brand;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AsyncImageLoader;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.utils.FileTools;
import com.sina.auto.autoshow.widget.SearchLetterListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListUI extends BaseUI implements View.OnClickListener, JSONInterpret, AdapterView.OnItemClickListener {
    private static final String TAG = "BrandSearch";
    private ImageButton mBackBtn;
    private Button mCloseBtn;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private Context mContext;
    private List<Brand> mList;
    private ListView mListView;
    private BrandAdapter mAdapter;
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Null until the first REFRESH_ADAPTER runs initSection, which is why the letter listener
     * checks it for null.
     */
    private HashMap<String, Integer> mAlphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Sized to the list; only the first row of each group gets an entry, so the other slots stay
     * null.
     */
    private String[] mSections;// 存放存在的汉语拼音首字母
    private Handler mHandler;
    private SearchLetterListView mLetterListView;// A-Z listview
    private OverlayThread mOverlayThread; // 隐藏首字母浮层
    private TextView mOverlay;// 浮动显示的首字母

    /**
     * Each row shows a logo, a name and a group header; the header appears only on the first row
     * of each run of equal sort keys.
     */
    private class BrandAdapter extends BaseAdapter { 
        private class ViewHolder {
            private ImageView image;
            private TextView text;
            private RelativeLayout tagView;
            private TextView firstChar;
        }

        /**
         * Builds the letter index from mList, which must already be sorted so equal sort keys sit
         * next to each other. For example, keys A, A, B give mAlphaIndexer {A=0, B=2} and
         * mSections [A, null, B].
         */
        public void initSection() {
            mAlphaIndexer = new HashMap<String, Integer>();
            mSections = new String[mList.size()];

            for (int i = 0; i < mList.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = mList.get(i).getSortKey();// 得到brand的sortKey
                // 上一个汉语拼音首字母，如果不存在为" "
                String previewStr = (i - 1) >= 0 ? mList.get(i - 1).getSortKey() : " ";
                // The comparison uses the full sort key, but the key that is stored is cut to its
                // first two characters. If two different keys share the same two-character prefix,
                // the later put replaces the earlier position.
                if (!previewStr.equals(currentStr)) {
                    // 存入首字母和位置
                    if(currentStr.length()>1){
                        currentStr = currentStr.substring(0, 2);
                    }
                    mAlphaIndexer.put(currentStr, i);
                    mSections[i] = currentStr;
                }

            }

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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Uses the ViewHolder pattern: a recycled row reuses the child views it cached in its
            // tag, so it skips the layout inflation and findViewById calls.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.brand_image);
                holder.text = (TextView) convertView.findViewById(R.id.brand_name);
                holder.tagView = (RelativeLayout) convertView.findViewById(R.id.tag_view);
                holder.firstChar = (TextView) convertView.findViewById(R.id.first_char);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Brand brand = mList.get(position);
            if (brand != null) {
                String imageUrl = brand.getImageUrl();
                if (imageUrl != null && !"".equals(imageUrl)) {
                    holder.image.setVisibility(View.VISIBLE);
                    // The row's image is tagged with its URL before the asynchronous logo load is
                    // requested for it.
                    holder.image.setTag(imageUrl);
                    mAsyncImageLoader.getListViewLogoItem(mContext, imageUrl, holder.image, mListView);
                } else {
                    // Uses INVISIBLE rather than GONE, so the image keeps its space and names stay
                    // aligned across rows.
                    holder.image.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(brand.getName());

                // 判断是否显示分类首字母
                String currentStr = brand.getSortKey();
                // Repeats the same group-boundary test as initSection. The first row compares
                // against " ", so it shows a header unless its own sort key is " ".
                String previewStr = (position - 1) >= 0 ? mList.get(position - 1).getSortKey() : " ";
                if (!previewStr.equals(currentStr)) {
                    holder.firstChar.setText(currentStr);
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created on the UI thread in onCreate, so messages sent from the network callbacks are
        // handled on that thread, where views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.DIALOG_SHOW: {
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Constants.DIALOG_DISMISS: {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case Constants.REFRESH_ADAPTER: {
                        mListView.setVisibility(View.VISIBLE);
                        // The adapter is invalidated before the index is rebuilt; both read the
                        // already-filled mList.
                        mAdapter.notifyDataSetInvalidated();
                        mAdapter.initSection();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        setContentView(R.layout.brand_list);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mCloseBtn = (Button) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.brand_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList<Brand>();
        mAdapter = new BrandAdapter();
        mListView.setAdapter(mAdapter);
        mAsyncImageLoader = new AsyncImageLoader();
        mLetterListView = (SearchLetterListView) findViewById(R.id.LetterListView);
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mOverlayThread = new OverlayThread();
        initOverlay();// 初始化悬浮的字母
        // Must run after the handler, adapter and list exist, because the cache path reads mList
        // and posts messages synchronously.
        initData();
    }

    /**
     * Checks for the brand cache file on external storage if it is available, otherwise in the
     * data directory. With no file, it requests the hall info from the network, whose response
     * reaches interpret. With a file, it parses the file directly.
     */
    private void initData() {
        boolean temp = false;

        if(FileTools.isExternalStorage()){
            File files = new File(ApplicationConfig.JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON);
            if(files.exists()){
                temp = true;
            }
        } else {
            File files = new File(ApplicationConfig.DATA_JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON);
            if(files.exists()){
                temp = true;
            }
        }
        if(!temp){
            // Without a connection, only a toast is shown; the list stays hidden and empty.
            if ( NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL ) {
                // The data-usage tip is shown once, until the setting records that it has been
                // shown.
                if(!SettingSharePreference.getHasShow(mContext)){
                    tipsForFlow(mContext);
                }
                CommonManager.getInstance(this).asyncGetRequest(
                        APIProtocol.getExhiHallInfo(ExhiSharePreference.getGid(mContext), null), this);
            } else {
                Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                String result = "";
                if(FileTools.isExternalStorage()){
                    result = FileTools.readFileString(ApplicationConfig.JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON);
                }else{
                    result = FileTools.readFileString(ApplicationConfig.DATA_JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON);
                }

                // An empty or malformed file throws JSONException. The list then stays empty and
                // the file is dropped, so the next visit asks the network.
                JSONObject object = new JSONObject(result);
                String res = JSONUtils.getString(object, "result");
                if (res != null && "succ".equals(res)) {
                    JSONArray data = JSONUtils.getJSONArray(object, "data");
                    List<Brand> list = JSONObjectParser.parserBrandList(mContext, data);
                    if (null != list && list.size() > 0) {
                        mList.addAll(list);
                        Message msg = new Message();
                        msg.what = Constants.REFRESH_ADAPTER;
                        mHandler.sendMessage(msg);
                    }
                }
                // The cache path never sends DIALOG_SHOW; this dismiss only makes sure the
                // progress bar ends up hidden.
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            } catch (JSONException e) {
                e.printStackTrace();
                new File((FileTools.isExternalStorage() ? ApplicationConfig.JSON_CACHE_PATH
                        : ApplicationConfig.DATA_JSON_CACHE_PATH) + ApplicationConfig.BRAND_JSON).delete();
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            } 
        }
    }

    /**
     * Adds an 80×60 dip letter overlay as its own window. Its flags keep it from taking focus or
     * touches, so the list and letter bar under it keep working. It starts invisible.
     */
    private void initOverlay() {
        mOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        mOverlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ApplicationConfig.dipToPx(this, 80f),
                ApplicationConfig.dipToPx(this, 60f), WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mOverlay, lp);
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlay);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.close_btn:
                // The close button sets RESULT_CLOSED so the caller can close too. The back button
                // finishes with the default result.
                setResult(Constants.RESULT_CLOSED);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Brand brand = mList.get(position);
        if (null != brand) {
            NavigationManager navigationManager = NavigationManager.getInstance();
            navigationManager.clearNavigation();
            navigationManager.setType(Constants.EXHI_CATEGORY);
            navigationManager.setHallName(brand.getHallName());
            navigationManager.setHallId(brand.getHallId());

            Intent intent = new Intent(this, AutoTypeResultGallery.class);
            intent.putExtra("title", brand.getName());
            intent.putExtra("params", APIProtocol.getSubbrandByGID(ExhiSharePreference.getGid(mContext),brand.getClassId()));
            intent.putExtra("classId", brand.getClassId());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the home, search and close results from request 1 are passed on to this screen's
        // caller, and then this screen finishes. Any other result leaves it open.
        if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
            setResult(Constants.RESULT_HOME);
            finish();
        } else if (resultCode == Constants.RESULT_SEARCH && requestCode == 1) {
            setResult(Constants.RESULT_SEARCH);
            finish();
        } else if (resultCode == Constants.RESULT_CLOSED && requestCode == 1) {
            setResult(Constants.RESULT_CLOSED);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void interpret(StringBuilder content) {
        try {
            JSONObject object = new JSONObject(content.toString());
            String result = JSONUtils.getString(object, "result");
            if (result != null && "succ".equals(result)) {
                if(FileTools.isExternalStorage()){
                    FileTools.writeFile(ApplicationConfig.JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON,content.toString());
                }else{
                    FileTools.writeFile(ApplicationConfig.DATA_JSON_CACHE_PATH+ApplicationConfig.BRAND_JSON,content.toString());
                }

                JSONArray data = JSONUtils.getJSONArray(object, "data");
                List<Brand> list = JSONObjectParser.parserBrandList(mContext, data);
                if (null != list && list.size() > 0) {
                    // Appends to mList. Each time this runs after the list is filled, the brands
                    // are added a second time.
                    mList.addAll(list);
                    Message msg = new Message();
                    msg.what = Constants.REFRESH_ADAPTER;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            AutoShowLog.w(TAG, e.getMessage());
            // Parse failures are reported to the shared CommonManager as an execute error, and
            // nothing is written to the cache.
            CommonManager.getInstance(mContext).stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
        }
    }

    @Override
    public void launchProgress() {
        // The progress callbacks go through mHandler, so the progress bar is changed only on the
        // handler's thread.
        mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
    }

    @Override
    public void cancelProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
    }

    private class LetterListViewListener implements SearchLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Only letters recorded by initSection are handled; touching any other letter does
            // nothing.
            if (mAlphaIndexer != null && mAlphaIndexer.get(s) != null) { // 有该首字母
                int position = mAlphaIndexer.get(s);
                mListView.setSelection(position);
                mOverlay.setText(mSections[position]);
                mOverlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide restarts the 1.5 s timer, so the overlay stays
                // visible while the user keeps sliding across letters.
                mHandler.removeCallbacks(mOverlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                mHandler.postDelayed(mOverlayThread, 1500);
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }

    }
}

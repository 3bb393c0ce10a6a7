/*
 * Process-wide entry point for network requests. One instance, created by the first getInstance
 * call that has a Context, owns a five-thread pool and a Handler on the main thread.
 * asyncGetRequest and asyncPostRequest wrap a URL and a JSONInterpret in a request task, pass this
 * object as its listener and queue the task on the pool. Request failures therefore come back
 * through stateChange, which shows a Toast on the main thread. recycle shuts the pool down and
 * drops both the singleton and the Context; after shutdownThreadPool, restartThreadPool must run
 * before the pool takes work again.
 */
package com.sina.auto.autoshow.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CommonManager implements NetworkState.NetworkStateListener{
    /** Log tag. */
    static final String TAG = "CommonManager";
    /** Only for one. */
    private static CommonManager sCommonManager;
    /** Activity Context. */
    private Context mContext;
    /** Current network type. */
    private volatile int mCommuType = 0;
    /** Network Thread Pool. */
    private ExecutorService mThreadPool;
    /** Handler. */
    private Handler mHandler;
    /** 当前消息是否来自用户。 */
    private boolean isMessageForUser;
    
    private String gid;
    /**
     * Construction function.
     *
     * @param context Activity
     */
    private CommonManager(Context context) {
        mContext = context;
        // getInstance refuses a null Context before constructing, so this branch is always taken
        // on that path.
        if (context != null) {
            mContext = context;
            mHandler = new Handler(Looper.getMainLooper());
            mThreadPool = Executors.newFixedThreadPool(5);
            mCommuType = NetworkState.searchCommuType(mContext); // get WIFI or GPRS
        }
    }
    /**
     * Get Only one instance.
     *
     * @param context Activity
     * @return Only one instance
     */
    public static CommonManager getInstance(Context context) {
        // Only the first call needs a Context; a later call with null returns the existing
        // instance.
        if (sCommonManager == null && context != null) {
            sCommonManager = new CommonManager(context);
        } else if (sCommonManager == null && context == null) {
            throw new IllegalArgumentException("Can't init CommuManager!");
        }
        return sCommonManager;
    }
    /**
     * 设置此消息是否是用户发过来的。
     */
	public void setMessageForUser(boolean isMessageForUser) {
		this.isMessageForUser = isMessageForUser;
	}
	
	/**
	 * 判断是否是用户消息。
	 */
	public boolean isMessageForUser(){
		return this.isMessageForUser;
	}
     
    public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
     * Clear Object.
     */
    public void recycle() {
            // mContext also works as a not-yet-recycled flag, so a second recycle does nothing,
            // and the next getInstance builds a fresh instance with a new pool.
            if (mContext != null) {
                    shutdownThreadPool();
                    sCommonManager = null;
                    mContext = null;
            }
    }
    /**
     * 异步的Get操作，直接访问URL地址获取JSON 数据，然后通过JSONInterpret接口回调处理结果的方法。
     *
     * @param url URL地址
     * @param jsonInterpret JSON数据回调接口
     */
    public void asyncGetRequest(String url, JSONInterpret jsonInterpret) {
            try {
                    // The GET path looks up the network type for each request, while the POST path
                    // passes the value cached at construction; for a GET, the type decides which
                    // traffic counter the response size is added to.
                    mThreadPool.execute(new HttpRequestGet(NetworkState.searchCommuType(mContext), this, jsonInterpret, url,
                                    mContext));
            } catch (RejectedExecutionException e) {
                    // A rejected task is only logged, so its interpreter's progress and interpret
                    // methods are never called.
                    AutoShowLog.w(TAG, e.getMessage());
            }
    }
    /**
     * 异步的Post操作，直接访问URL地址获取JSON 数据，然后通过JSONInterpret接口回调处理结果的方法。
     *
     * @param url URL 地址
     * @param params 传输参数
     * @param jsonInterpret JSON数据回调接口
     */
    public void asyncPostRequest(String url, Map<String, String> params,
                    JSONInterpret jsonInterpret) {
            try {
                    mThreadPool.execute(new HttpRequestPost(params, mCommuType, this, jsonInterpret,
                                    url));
            } catch (RejectedExecutionException e) {
                    AutoShowLog.w(TAG, e.getMessage());
            }
    }
    /**
     * Implement the method in NetworkStateListener Interface.
     * 根据网络不同的状态的变化情况，在主线程给予不同的提示。
     *
     * @param state 网络状态：1 执行错误，2 读取错误，3 连接错误
     */
    @Override
    public void stateChange(int state) {
        final int s = state;
        // Request tasks call this from pool threads, and a Toast must be made on the main thread,
        // so the work is posted to the main Looper. Any state without a matching branch shows
        // nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) // recycled: the screens are gone
                    return;
                if (s == STATE_EXECUTE_ERROR)
                    Toast.makeText(mContext,R.string.network_execute_error, Toast.LENGTH_SHORT).show();
                else if (s == STATE_READ_INPUTSTREAM_ERROR)
                    Toast.makeText(mContext,R.string.network_readstream_error, Toast.LENGTH_SHORT).show();
                else if (s == STATE_CONNECT_ERROR)
                    Toast.makeText(mContext,R.string.network_connect_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Restart the ThreadPool.
     */
    public void restartThreadPool() {
            if (mThreadPool != null) {
                    shutdownThreadPool();
            }
            // The old pool is shut down first; tasks already queued in it still run, because
            // shutdown does not cancel them.
            mThreadPool = Executors.newFixedThreadPool(5);
    }
    /**
     * Shutdown the ThreadPool.
     */
    public void shutdownThreadPool() {
            if (mThreadPool != null) {
                    mThreadPool.shutdown();
                    mThreadPool = null;
            }
    }

}

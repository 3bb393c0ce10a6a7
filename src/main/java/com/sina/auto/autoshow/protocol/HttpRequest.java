/*
 * Base for the network tasks run on CommonManager's pool. run wraps the subclass's execute in the
 * interpreter's launchProgress and cancelProgress, and skips both calls when no interpreter is
 * set. The protected fields hold everything execute needs, so subclasses read them directly.
 */
package com.sina.auto.autoshow.protocol;

import com.sina.auto.autoshow.json.JSONInterpret;

public abstract class HttpRequest implements Runnable {
    /** Command Timeout:30s */
    protected static final int TIMEOUT = 30000;
    /** 网络访问地址 */
    protected String mUrl;
    /** 网络访问类型 */
    protected int mCommuType;
    /** 网络状态信息侦听 */
    protected NetworkState.NetworkStateListener mNetworkStateListener;
    /** Json解释器 */
    protected JSONInterpret mJSONInterpret;
    /**
     * Construction function.
     * 
     * @param commuType 网络类型
     * @param networkStateListener 网络状态信息侦听
     * @param jsonInterpret json解释器
     * @param url 网络访问地址
     */
    public HttpRequest(int commuType, NetworkState.NetworkStateListener networkStateListener,
            JSONInterpret jsonInterpret, String url) {
        this.mCommuType = commuType;
        this.mNetworkStateListener = networkStateListener;
        this.mJSONInterpret = jsonInterpret;
        this.mUrl = url;
    }
    /**
     * Construction function.
     */
    public HttpRequest() {
        super();
    }
    /**
     * Implement the method in Runnable Interface.
     */
    @Override
    public void run() {
        // Progress is started on the pool thread before execute, and cancelled only after execute
        // returns.
        if (mJSONInterpret != null) {
            mJSONInterpret.launchProgress();
        }
        execute();
        if (mJSONInterpret != null) {
            mJSONInterpret.cancelProgress();
        }
    }
    /**
     * Execute module.
     */
    abstract public void execute();
}

/*
 * Performs one HTTP GET for a task queued by CommonManager. It opens the connection with 30 s
 * connect and read limits, adds the reply size to the WIFI or GPRS traffic counter, reads the
 * whole body as UTF-8 and passes it to the JSONInterpret on the pool thread. Failures become
 * listener states: a reply other than 200 is a connect error, a failed read of the body is a read
 * error, and an I/O failure while connecting or requesting is an execute error.
 */
package com.sina.auto.autoshow.protocol;

import android.content.Context;

import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequestGet extends HttpRequest {
    static final String TAG = "HttpRequestGet";
    private Context mContext;
    /**
     * Construction function.
     * 
     * @param commuType 网络类型
     * @param networkStateListener 网络状态信息侦听
     * @param jsonInterpret json解释器
     * @param url 网络访问地址
     */
    public HttpRequestGet(int commuType, NetworkState.NetworkStateListener networkStateListener,
            JSONInterpret jsonInterpret, String url, Context mContext) {
        super(commuType, networkStateListener, jsonInterpret, url);
        this.mContext = mContext;
    }
    /**
     * Construction function.
     */
    public HttpRequestGet() {
        super();
    }
    /**
     * Implement the method in HttpRequest Abstract Class.
     */
    @Override
    public void execute() {
        URL url = null;
        HttpURLConnection con = null;
        InputStream is =  null;
        int responseCode = 0;
        // 按UTF-8格式读取返回数据
        try {
            AutoShowLog.i(TAG, "Url:" + mUrl);
            url = new URL(mUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setRequestMethod("GET");
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
            	is = con.getInputStream();
            	// The counted size is the body length from the Content-Length header plus the URL
            	// length, taken as a rough request size; e.g. a 1200-byte body for an 80-character
            	// URL adds 1280. getContentLength returns -1 when the header is absent, and then
            	// only the URL length minus one is counted.
            	long contenlength=con.getContentLength()+mUrl.length();
            	// 2 表示WIFI，其余按GPRS统计流量
            	if (mCommuType==NetworkState.COMMU_WIFI) {
            		SettingSharePreference.updateWIFI(mContext, contenlength);
            	}else {
            		SettingSharePreference.updateGPRS(mContext, contenlength);
            	}
            	try {
            		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line = null;
                    StringBuilder sb = new StringBuilder();
                    line = reader.readLine();
                    // Lines are appended without separators, so the text interpret receives has no
                    // line breaks.
                    while (line != null) {
                        AutoShowLog.i(TAG, line);
                        sb.append(line);
                        line = reader.readLine();
                    }
                    if (mJSONInterpret != null) {
                        // interpret runs on this pool thread, before HttpRequest.run calls
                        // cancelProgress.
                        mJSONInterpret.interpret(sb);
                    }
            	} catch (IllegalStateException e) {
                    AutoShowLog.w(TAG, "IllegalStateException :" + e.getMessage());
                    if (mNetworkStateListener != null) {
                        mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_READ_INPUTSTREAM_ERROR);
                    }
            	} catch (IOException e) {
                    AutoShowLog.w(TAG, "InputStreamReader IOException :" + e.getMessage());
                    if (mNetworkStateListener != null) {
                        mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_READ_INPUTSTREAM_ERROR);
                    }
            	}
            } else {
                // Any status other than 200 counts as a connect error, and no body is read.
                if (mNetworkStateListener != null) {
                    mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_CONNECT_ERROR);
                }
            }
        } catch (MalformedURLException e) {
            AutoShowLog.w(TAG, e.getMessage());
        } catch (IOException e) {
            AutoShowLog.w(TAG, "IOException :" + e.getMessage());
            if (mNetworkStateListener != null) {
                mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
            }
        } finally{
            	// Runs on every path, including replies other than 200, where is stays null and
            	// only the connection is released.
            	if (con != null) {
            		con.disconnect();
            	}
            	if (is!=null) {
            		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
        }
    }
}

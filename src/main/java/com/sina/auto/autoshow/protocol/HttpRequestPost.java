/*
 * Sends a form-encoded POST request built from a string map and passes the full response text to a
 * JSON interpreter. The constructor hands the connection type, listener, interpreter and URL to
 * HttpRequest and keeps only the parameter map. execute builds the body, sets headers and
 * timeouts, writes the body, and reads the reply only on HTTP 200. A non-200 code or any exception
 * is reported to the listener as a state code instead of a result.
 */
package com.sina.auto.autoshow.protocol;

import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpRequestPost extends HttpRequest {

	
	final static String TAG = "HttpRequestPost";
	
	
	/**
	 * Form fields for the request body, which may be null. Keys are appended as given and only
	 * values are URL-encoded.
	 */
	private Map<String, String> mParams;
	
	public HttpRequestPost(Map<String, String> params, int commuType, NetworkState.NetworkStateListener networkStateListener
			, JSONInterpret jsonInterpret, String url) {
		super(commuType, networkStateListener, jsonInterpret, url);
		mParams = params;
	}


	@Override
	public void execute() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream os = null;
		BufferedReader bufferedReader = null;
		try {
			AutoShowLog.i(TAG, "mUrl:" + mUrl);
			URL myUrl = new URL(mUrl);
			conn = (HttpURLConnection)myUrl.openConnection();  
			conn.setDefaultUseCaches(true); 
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");  			
			StringBuffer buffer = new StringBuffer();
			if (mParams != null) {
				Set<Map.Entry<String, String>> entrys = mParams.entrySet();  
				Iterator<Map.Entry<String, String>> iterator = entrys.iterator();  
				// isAdd puts "&" only between pairs, e.g. {a=1, b=2} gives "a=1&b=2"; each value is
				// form-encoded (UTF-8). A null or empty map sends an empty body.
				boolean isAdd = false;
				while (iterator.hasNext()) {   
					Map.Entry<String, String> entry = iterator.next();  
					if (isAdd) {
						buffer.append("&");
					}
					buffer.append(entry.getKey());
					buffer.append("=");
					buffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					isAdd = true;
				}   
			}
			AutoShowLog.i(TAG, "data str:" + buffer.toString());
			// Content-Length is taken from this same array, so the header matches the bytes
			// written below.
			byte[] datas = buffer.toString().getBytes();
			conn.setRequestProperty("Content-Length", String.valueOf(datas.length)); 
			conn.setRequestMethod("POST");  
			conn.setDoInput(true);  
			conn.setDoOutput(true);
			// TIMEOUT is the inherited connect timeout; reading is allowed up to 60000 ms, i.e.
			// one minute.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(60000);
			conn.connect(); 
			os = conn.getOutputStream();  
			os.write(datas);  
			os.flush();  
			os.close();  
			// This call blocks until the server answers. Only 200 counts as success, so another
			// 2xx code such as 204 is reported as STATE_CONNECT_ERROR.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));   
				StringBuilder stringBuilder = new StringBuilder();
				String line = bufferedReader.readLine();
				while(line != null) {
					// readLine strips line terminators, so a multi-line reply is joined with no
					// separator; for example "{\n}" is passed on as "{}".
					stringBuilder.append(line);
					line = bufferedReader.readLine();
				}
				AutoShowLog.i(TAG, "response str:" + stringBuilder.toString());
				if (mJSONInterpret != null) {
					// The interpreter receives the StringBuilder itself rather than a String.
					mJSONInterpret.interpret(stringBuilder);
				}				
			} else if (mNetworkStateListener != null) {
				mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_CONNECT_ERROR);
			}
		} catch (Exception e) {
			AutoShowLog.w(TAG, e.getMessage());
			if (mNetworkStateListener != null) {
				mNetworkStateListener.stateChange(NetworkState.NetworkStateListener.STATE_EXECUTE_ERROR);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AutoShowLog.w(TAG, e.getMessage());
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					AutoShowLog.w(TAG, e.getMessage());
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					AutoShowLog.w(TAG, e.getMessage());
				}
			}
		}
		
	}

}

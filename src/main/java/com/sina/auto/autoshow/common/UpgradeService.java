/*
 * Checks a server for a newer build, offers it to the user, downloads the APK, verifies its
 * signers and opens the installer. checkVersion sends the installed versionName; interpret parses
 * the reply into mUpdateInfo and posts VERSION_COMPARE to mHandler. Dialogs then lead to
 * downLoadApk, whose worker thread reports back through mHandler, and the outcomes end by calling
 * the registered OnCallBack. The singleton shares mContext, mUpdateInfo and mFile across the
 * network reply, the download thread and the handler.
 */
package com.sina.auto.autoshow.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.VersionSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.UpdateInfo;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.utils.FileTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeService implements JSONInterpret {
	static final String TAG = "UpgradeService";
	private static final int DOWNLOAD_FAILED = 0;
	private static final int DOWNLOAD_SUCC = 1;
	private static final int SERVER_TIMEOUT = 2;
	private static final int VERSION_COMPARE = 3;
	public static final int NO_NEED = 0;
	public static final int NEED = 1;
	
	private static UpgradeService mUpgradeService;
	/**
	 * Static and overwritten by each getInstance call, so toasts, dialogs and the installer use
	 * the most recently passed context.
	 */
	private static Context mContext;
	private ProgressDialog mProgressDialog;
	public OnCallBack mCallBack;
	private UpdateInfo mUpdateInfo;
	private File mFile;
	/**
	 * Set once a non-empty response arrives, cleared by each checkVersion. cancelProgress reads it
	 * to decide whether to report SERVER_TIMEOUT.
	 */
	private boolean isRequestSuccess;
	/** Set when the user cancels the download dialog: the download stops and reports nothing more. */
	private volatile boolean isDownloadCancelled;
	/**
	 * Does nothing when no callback has been registered.
	 */
	private void callBack(){
		if(mCallBack != null){
			mCallBack.onCallBack();
		}
	}
	public static UpgradeService getInstance(Context context){
		mContext = context;
		if(mUpgradeService == null){
			mUpgradeService = new UpgradeService();
		}
		return mUpgradeService;
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the singleton, so the
	 * first getInstance must run on a thread with a Looper; download results are then handled
	 * there, where dialogs can be shown.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case DOWNLOAD_FAILED:
				Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
				callBack();
				break;
				
			// The callback runs before installApk; mFile was assigned by the download thread
			// before it posted this message.
			case DOWNLOAD_SUCC:
				callBack();
				if(mFile != null)
					installApk(mFile);
				break;
			case SERVER_TIMEOUT:
				callBack();
				break;
			// Any other value, including an empty string, goes through SERVER_TIMEOUT, so only the
			// callback runs.
			case VERSION_COMPARE:
				// 服务器返回"1"表示需要更新
				if(!"1".equals(mUpdateInfo.getUpdate())){
					mHandler.sendEmptyMessage(SERVER_TIMEOUT);
				}else {
					// Saving first matters because showUpdataDialog reloads mUpdateInfo from the
					// preference, replacing the parsed object.
					VersionSharePreference.saveUpdateInfo(mContext, mUpdateInfo);
					showUpdataDialog();
				}
				
				break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * The flag is reset so an earlier success cannot hide a failed reply to this request. If the
	 * package lookup fails, versionName stays empty and the query ends with "ver=".
	 */
	public void checkVersion(){
		isRequestSuccess = false;
		String versionName = "";
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = "http://update-server.example/interface/iphone/ad_update.php?type=11&ver=" + versionName;
		// Passing this makes the reply arrive in interpret and cancelProgress.
		CommonManager.getInstance(mContext).asyncGetRequest(url, this);
		
	}
	
	/**
	 * 显示更新dialog
	 */
	public void showUpdataDialog() {
		// the stored offer: About shows it after a start whose check got no answer
		mUpdateInfo = VersionSharePreference.readUpdateInfo(mContext);
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle(R.string.upgrade_title);
		builer.setMessage(mUpdateInfo.getTxt());
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				callBack();
			}
		});
		
		builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkNetworkSate();
			}
		});
		builer.setNegativeButton(R.string.next_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				callBack();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * 判断网络状态，非WIFI时先提示用户
	 */
	private void checkNetworkSate() {
		int netState = NetworkState.searchCommuType(mContext);
		// Any type other than Wi-Fi asks the user before downloading.
		if(netState != NetworkState.COMMU_WIFI) {
			AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
			builer.setTitle(R.string.tips_title);
			builer.setMessage(R.string.download_apk);
			builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callBack();
				}
			});
			builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk();
				}
			});
			
			builer.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callBack();
				}
			});
			AlertDialog dialog = builer.create();
			dialog.show();
		} else {
			downLoadApk();
		}
	}
	
	private void downLoadApk() {
		// Reset for each download so an earlier cancel does not stop this one.
		isDownloadCancelled = false;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(mContext.getString(R.string.download_version));
		// Back cancels the dialog: the listener sets the flag and reports failure at once, and the
		// read loop stops before its next read.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isDownloadCancelled = true;
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		});
		mProgressDialog.show();
		
		// Runs the download off the calling thread. Both outcomes are reported back through
		// mHandler, unless the cancel has already reported the failure.
		new Thread() {
			public void run() {
				try {
					mFile = getFileFromServer(mUpdateInfo.getUrl(), mProgressDialog);
					mProgressDialog.dismiss();
					if(!isDownloadCancelled)
						mHandler.sendEmptyMessage(DOWNLOAD_SUCC);
				} catch (Exception e) {
					AutoShowLog.w(TAG, e.getMessage());
					mProgressDialog.dismiss();
					if(!isDownloadCancelled)
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}
	
	/**
	 * Writes to the fixed name AutoShow_update.apk in the chosen download folder, replacing any
	 * earlier file. getContentLength returns -1 when the server sends no length, which then
	 * becomes the progress maximum.
	 */
	public File getFileFromServer(String path, ProgressDialog progressDialog) throws Exception {  
		String savepath;
		if(FileTools.isExternalStorage()){
			savepath = ApplicationConfig.DOWNLOAD_PATH;
		}else{
			savepath = ApplicationConfig.DATA_DOWNLOAD_PATH;
		}
		
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        //设置超时间为5秒  
        conn.setConnectTimeout(5*1000);  
        //获取到文件的大小   
        progressDialog.setMax(conn.getContentLength());  
        InputStream is = conn.getInputStream();  
        File file = new File(savepath, "AutoShow_update.apk");  
        FileOutputStream fos = new FileOutputStream(file);  
        BufferedInputStream bis = new BufferedInputStream(is);  
        byte[] buffer = new byte[1024];  
        int len;  
        int total=0;  
        try {
            // Copies 1024 bytes at a time and updates progress with the running total.
            while(!isDownloadCancelled && (len =bis.read(buffer))!=-1){  
                fos.write(buffer, 0, len);  
                total+= len;  
                //获取当前下载量  
                progressDialog.setProgress(total);  
            }  
        } finally {
            fos.close();  
            bis.close();  
            is.close();  
            conn.disconnect();
        }
	    
        // Checked only after the streams are closed. On a mismatch the file is deleted and the
        // exception makes downLoadApk send DOWNLOAD_FAILED, unless the cancel already did.
        if (!hasInstalledSignature(file)) {
        	file.delete();
        	throw new Exception("APK signature does not match installed package");
        }
        return file;
        
		
	}
	
	/**
	 * True only when the archive can be parsed, has signatures, names this app's package, and its
	 * signer set equals the installed set. Sets ignore order, so one extra or missing signer gives
	 * false.
	 */
	private boolean hasInstalledSignature(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 安装应用
	 */
	private void installApk(File f){
		// The stored offer is cleared before the installer starts, so it is not offered again.
		VersionSharePreference.clearUpdateInfo(mContext);
		Intent intent = new Intent();    
	    // NEW_TASK lets startActivity work when mContext is not an Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);           
	    intent.setAction(android.content.Intent.ACTION_VIEW);    
	       
	    String type = getMIMEType(f);    
	    intent.setDataAndType(Uri.fromFile(f), type);     
	    mContext.startActivity(intent);    
	}
	
	private String getMIMEType(File f) { 

	     String type="";
	     String fName = f.getName();
	   //取得扩展名
	     String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(); 

	   //按扩展名的类型决定MimeType

	     if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
	       end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
	           type = "audio"; 
	     }else if(end.equals("3gp")||end.equals("mp4")){
	           type = "video";
	     }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
	       end.equals("jpeg")||end.equals("bmp")){
	           type = "image";
	     }else if(end.equals("apk")){
	           type = "application/vnd.android.package-archive";
	     }
	     else{
	           type="*";
	     }
	  //如果无法直接打开，跳出列表让用户选择

	     if(end.equals("apk")){
	     }else{
	           // Every type except the apk one gets a wildcard subtype appended.
	           type += "/*";  
	     }
	     return type;
	   
	}
	
	public interface OnCallBack {
		void onCallBack();
	}
	@Override
	public void interpret(StringBuilder builder) {
		try {
			String json = builder.toString();
			// An empty body leaves isRequestSuccess false, so cancelProgress reports the timeout
			// instead.
			if(json != null && !"".equals(json)){
				isRequestSuccess = true;
				// Replaces each null value, so {"url":null} becomes {"url":""} and reads as an
				// empty string; null inside a string stays.
				json = JSONUtils.replaceNullValues(json);
				JSONObject jsonobj = new JSONObject(json);
				mUpdateInfo = new UpdateInfo();
				mUpdateInfo.setUpdate(JSONUtils.getString(jsonobj, "update"));
				mUpdateInfo.setUrl(JSONUtils.getString(jsonobj, "url"));
				mUpdateInfo.setTxt(JSONUtils.getString(jsonobj, "txt"));
				
				mHandler.sendEmptyMessage(VERSION_COMPARE);
			}
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			// isRequestSuccess is already true here, so this message is the only timeout sent for
			// a reply that cannot be parsed.
			mHandler.sendEmptyMessage(SERVER_TIMEOUT);
		}
	}
	@Override
	public void launchProgress() {
		
	}
	@Override
	public void cancelProgress() {
		// Reports SERVER_TIMEOUT only when no non-empty reply reached interpret.
		if(!isRequestSuccess)
			mHandler.sendEmptyMessage(SERVER_TIMEOUT);
	}
	
	/**
	 * Only one callback is held; setting another replaces the earlier one.
	 */
	public void setOnCallBack(OnCallBack callback){
		mCallBack = callback;
	}

}

/*
 * Builds the app's storage paths under external storage or the app's data directory, and initPath
 * creates one of the two directory sets, picked by FileTools.isExternalStorage, after wiping the
 * JSON cache. It also converts between dip and pixels using the display density.
 * getWebviewScaleNum looks up a WebView scale number from the exact screen width and orientation
 * and keeps it in static state that later calls share.
 */
package com.sina.auto.autoshow.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.sina.auto.autoshow.utils.FileTools;

import java.io.File;

public class ApplicationConfig {
	public static final String AUTO_TYPE_JSON = "auto_type_list.json";
	public static final String BRAND_JSON = "brand_list.json";
	public static final String EXHI_INFO_JSON = "exhi_info_list.json";
	public static final String PRICE_JSON = "price_list.json";
	public static final String WEBVIEW_CACHE = "/webviewCache/";
	
	/**
	 * SD_PATH and DATA_PATH are read once at class load, and the final paths below are
	 * concatenated from them at that moment, so assigning these non-final fields later does not
	 * move the derived paths.
	 */
	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();// SD路径
	/**
	 * For a data directory of "/data" this gives "/data/data/com.sina.auto.autoshow".
	 */
	public static String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/com.sina.auto.autoshow"; // data路径：应用自己的数据文件夹
	    
    /**
     * Each SD path below has a data twin; initPath here and the download code pick one of each
     * pair through FileTools.isExternalStorage.
     */
    public final static String IMAGE_CACHE_PATH = SD_PATH + "/AutoShow/image_cache/";//SD图片缓存路径
    public final static String DATA_IMAGE_CACHE_PATH = DATA_PATH + "/AutoShow/image_cache/";//data图片缓存路径
    
    public final static String DOWNLOAD_PATH = SD_PATH + "/AutoShow/download/";//SD下载缓存路径
    public final static String DATA_DOWNLOAD_PATH = DATA_PATH + "/AutoShow/download/";//data下载缓存路径
    
    public final static String JSON_CACHE_PATH = SD_PATH + "/AutoShow/json_cache/";//SD下载JSON缓存路径
    public final static String DATA_JSON_CACHE_PATH = DATA_PATH + "/AutoShow/json_cache/";//data下载JSON缓存路径
    
  
    public final static String ROOT_PATH = SD_PATH + "/AutoShow/";
    public final static String CACHE_ROOT_PATH = DATA_PATH + "/AutoShow/";
    public final static String DCIM = SD_PATH +"/DCIM/Camera/";
  
    
    /** 屏幕类型 */
    public enum ScreenType {
    	LOW, MID, HIGH;
    }
    /** 控制视图 */
    public enum ViewType {
    	PORTRAIT, LANDSCAPE;
    }
    
    /**
     * dip转换成pix
     */
	public static int dipToPx(Context context,float dip){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3 dip
	    // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	    return (int) (dip * scale + 0.5f);
	}
	  
	/**
	 * pix转换成dip
	 */
	public static int pxToDip(Context context,float px){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Same rounding in reverse: 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, so 67.
	    return (int) (px / scale + 0.5f);
	}
    
	/**
	 * Runs on each call, so JSON cached by an earlier run is discarded every time; mkdirs also
	 * creates missing parents such as the AutoShow folder.
	 */
	public static void initPath(){
		if(FileTools.isExternalStorage()){
			// Clearing comes first so the mkdirs below restore the json directory whatever delFile
			// left behind.
			clearSDJSon();
	        File image = new File(IMAGE_CACHE_PATH);
	        if (!image.exists()) {
	        	image.mkdirs();
	        }
	        
	        File download = new File(DOWNLOAD_PATH);
	        if (!download.exists()) {
	        	download.mkdirs();
	        }
	        
	        File json = new File(JSON_CACHE_PATH);
	        if (!json.exists()) {
	        	json.mkdirs();
	        }
		}else{
			// Same order as the SD branch, applied to the data-directory twins.
			clearDataJSon();
			File image = new File(DATA_IMAGE_CACHE_PATH);
	        if (!image.exists()) {
	        	image.mkdirs();
	        }
	        
	        File download = new File(DATA_DOWNLOAD_PATH);
	        if (!download.exists()) {
	        	download.mkdirs();
	        }
	        
	        File json = new File(DATA_JSON_CACHE_PATH);
	        if (!json.exists()) {
	        	json.mkdirs();
	        }
		}
	}
	
	private static void clearSDJSon() {
		File file = new File(JSON_CACHE_PATH);
        FileTools.delFile(file);
	}

	private static void clearDataJSon() {
		File file = new File(DATA_JSON_CACHE_PATH);
        FileTools.delFile(file);
	}
	
    /**
     * No method shown changes mScreenType, so getScreenType returns HIGH.
     */
    private static ScreenType mScreenType = ScreenType.HIGH;
    private static ViewType mViewType = ViewType.PORTRAIT;
    /**
     * The default 78 equals the portrait entry for a 640-pixel width.
     */
    private static int mWebViewScaleNum = 78;
    
    /**
     * Only exact widths match: portrait 720 sets 88 and landscape 720 sets 69, while an unlisted
     * width such as 1080 leaves the value from the default or an earlier call.
     */
    private static void initParams(Activity activity, ViewType type){
    	int width = activity.getWindowManager().getDefaultDisplay().getWidth();
    	
    	if(type == ViewType.PORTRAIT){//竖屏
    		
    		switch(width){
    		case 240:
    			mWebViewScaleNum = 30;
    			break;
    		case 320:
    			mWebViewScaleNum = 40;
    			break;
    		case 400:
    			mWebViewScaleNum = 50;
    			break;
    		case 480:
    			mWebViewScaleNum = 60;
    			break;
    		case 540:
    			mWebViewScaleNum = 67;
    			break;
    		case 640:
    			mWebViewScaleNum = 78;
    			break;
    		case 720:
    			mWebViewScaleNum = 88;
    			break;
    		case 800:
    			mWebViewScaleNum = 98;
    			break;
    		case 854:
    			mWebViewScaleNum = 104;
    			break;
    		case 960:
    			mWebViewScaleNum = 117;
    			break;
    		}
    		
    	}else if(type == ViewType.LANDSCAPE){//横屏
    		switch(width){
    		case 240:
    			mWebViewScaleNum = 23;
    			break;
    		case 320:
    			mWebViewScaleNum = 30;
    			break;
    		case 400:
    			mWebViewScaleNum = 38;
    			break;
    		case 480:
    			mWebViewScaleNum = 46;
    			break;
    		case 540:
    			mWebViewScaleNum = 52;
    			break;
    		case 640:
    			mWebViewScaleNum = 61;
    			break;
    		case 720:
    			mWebViewScaleNum = 69;
    			break;
    		case 800:
    			mWebViewScaleNum = 77;
    			break;
    		case 854:
    			mWebViewScaleNum = 82;
    			break;
    		case 960:
    			mWebViewScaleNum = 92;
    			break;
    		}
    		
    	}
    }
    
    /**
     * Because unlisted widths skip every case, the result can depend on what an earlier call
     * stored.
     */
    public static int getWebviewScaleNum(Activity activity, ViewType type){
    	initParams(activity, type);
    	
    	return mWebViewScaleNum;
    }
    /**
     * Despite its name, this writes mViewType, the value getViewType returns; mScreenType is
     * untouched.
     */
    public static void setScreenType(ViewType viewType){
    	mViewType = viewType;
    }
    public static ScreenType getScreenType(){
    	return mScreenType;
    }
    public static ViewType getViewType(){
    	return mViewType;
    }
    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity activity){
    	// Width in pixels of the default display for the activity's window manager.
    	return activity.getWindowManager().getDefaultDisplay().getWidth();
    }
    
    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity activity){
    	return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

}

/*
 * Loads images into ImageViews without blocking the UI. A memory cache hit is shown at once;
 * otherwise a worker thread tries the cache file and then the network, and the main thread shows
 * the bitmap. Downloaded bytes are added to the traffic totals in settings.
 */
package com.sina.auto.autoshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.db.PicQualityPreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.protocol.NetworkState;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：内存缓存(BitmapCache) -> 图片缓存文件 -> 网络下载，
 * 在后台线程加载，在主线程显示
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	private static final int TIMEOUT = 30000;
	/**
	 * Three worker threads shared by every loader instance, so at most three images load at once.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so the show step always runs on the UI thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/** 列表图标：加载完成时ImageView的tag仍是该地址才显示 */
	public void getListViewLogoItem(Context context, String url, ImageView imageView, ListView listView) {
		load(context, url, imageView, null, true);
	}

	/** 加载原地址的图片 */
	public void getImageSwitcherItem(Context context, String url, ImageView imageView, ProgressBar progressBar) {
		load(context, url, imageView, progressBar, false);
	}

	/** 加载设置的图片质量对应的图片 */
	public void getImageSwitcherCleanLogoItem(Context context, String url, ImageView imageView,
			ProgressBar progressBar) {
		load(context, getImageType(context, url), imageView, progressBar, false);
	}

	/** 图片质量：0 高清原图，1 普通"_m"，2 低质"_s"（加在文件后缀前） */
	public String getImageType(Context context, String url) {
		int quality = PicQualityPreference.readPictureQuality(context);
		// Null addresses and quality 0 pass through unchanged; any quality other than 0 or 1 gets
		// _s.
		if (url == null || quality == 0) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		// A dot counts only when it comes after the last slash: in a/b.c/d the dot is in a folder
		// name, so the address is kept, while a/x.jpg at quality 1 becomes a/x_m.jpg.
		if (dot <= url.lastIndexOf('/')) {
			return url;
		}
		return url.substring(0, dot) + (quality == 1 ? "_m" : "_s") + url.substring(dot);
	}

	private void load(final Context context, final String url, final ImageView imageView,
			final ProgressBar progressBar, final boolean checkTag) {
		Bitmap cached = BitmapCache.getInstance().get(url);
		// A null or empty address, or a cache hit, is handled at once on the calling thread; with
		// no bitmap, show only hides the progress bar.
		if (url == null || "".equals(url) || cached != null) {
			show(url, cached, imageView, progressBar, checkTag);
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(context, url);
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						show(url, bitmap, imageView, progressBar, checkTag);
					}
				});
			}
		});
	}

	private static void show(String url, Bitmap bitmap, ImageView imageView, ProgressBar progressBar,
			boolean checkTag) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// With checkTag, a list row whose ImageView was reused for another address keeps its new
		// image instead of getting this late one.
		if (bitmap != null && (!checkTag || url.equals(imageView.getTag()))) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** 先读缓存文件，没有再下载并写入缓存文件 */
	private static Bitmap loadBitmap(Context context, String url) {
		// The cache folder follows storage: external storage when FileTools reports it, the app
		// data folder otherwise.
		String dir = FileTools.isExternalStorage() ? ApplicationConfig.IMAGE_CACHE_PATH
				: ApplicationConfig.DATA_IMAGE_CACHE_PATH;
		File file = new File(dir, FileTools.getFileName(url));
		// A cache file that fails to decode is treated as missing and the image is downloaded
		// again.
		Bitmap bitmap = decode(file.exists() ? FileTools.readBytes(file) : null);
		if (bitmap == null) {
			byte[] data = download(context, url);
			bitmap = decode(data);
			// Only bytes that decode are written, so a broken download never becomes a cache file.
			if (bitmap != null) {
				FileTools.writeBytes(file, data);
			}
		}
		BitmapCache.getInstance().save(url, bitmap);
		return bitmap;
	}

	private static Bitmap decode(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] download(Context context, String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 30 seconds, and any status other than 200 gives
			// null.
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = FileTools.readBytes(con.getInputStream());
			// 2 表示WIFI，其余按GPRS统计流量
			if (NetworkState.searchCommuType(context) == NetworkState.COMMU_WIFI) {
				// Bytes go to the Wi-Fi total here; the GPRS total in the other branch is the one
				// BaseUI compares with the limit.
				SettingSharePreference.updateWIFI(context, data.length);
			} else {
				SettingSharePreference.updateGPRS(context, data.length);
			}
			return data;
		} catch (IOException e) {
			AutoShowLog.w(TAG, url + ": " + e.getMessage());
			return null;
		} finally {
			if (con != null) {
				// disconnect runs in finally, so the connection is released after success, a bad
				// status or an error alike.
				con.disconnect();
			}
		}
	}
}

/*
 * Caches bitmaps by string key for the whole process, holding them through soft references so the
 * garbage collector can reclaim them when memory is low. One static lock guards both the lazy
 * creation of the single instance and every read and write of the map.
 */
package com.sina.auto.autoshow.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class BitmapCache {

	private static BitmapCache bitmapCache;

	private HashMap<String, SoftReference<Bitmap>> mBitmapRefs = null;
	
	private static ReentrantLock lock = new ReentrantLock();

	private BitmapCache() {
		mBitmapRefs = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static BitmapCache getInstance() {

		lock.lock();
		try {
			if (bitmapCache == null) {
				bitmapCache = new BitmapCache();
			}

		} finally {
			lock.unlock();
		}

		return bitmapCache;
	}

	public void save(String key, Bitmap value) {
		lock.lock();
		try {
			// Null or empty keys and null or recycled bitmaps are ignored; an existing key is
			// replaced.
			if ((key != null) && !("".equals(key)) && (value != null)
					&& (!value.isRecycled())) {
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(value);

				mBitmapRefs.put(key, softBitmap);
			}
		} finally {
			lock.unlock();
		}

	}

	public Bitmap get(String key) {
		lock.lock();
		try {
			if ((key != null) && !("".equals(key))) {
				SoftReference<Bitmap> softBitmap = mBitmapRefs.get(key);
				if (softBitmap != null) {
					// This can return null when the bitmap has already been reclaimed, so callers
					// must check for null.
					return softBitmap.get();
				}
			}
		} finally {
			lock.unlock();
		}

		return null;
	}
}

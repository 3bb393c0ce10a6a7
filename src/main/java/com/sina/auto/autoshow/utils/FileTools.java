/*
 * Wraps file reads and writes so callers get a default instead of an IOException. Text goes
 * through readBytes and writeBytes as UTF-8, and failures are logged through AutoShowLog, then
 * come back as "", as null, or as a file that was never written. The cache helpers walk a folder
 * tree recursively and delete or sum only plain files, leaving every folder where it is.
 */
package com.sina.auto.autoshow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件操作工具，出错时不抛出受检异常
 */
public class FileTools {
	private static final String TAG = "FileTools";

	/** 外部存储是否已挂载 */
	public static boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除文件夹下的所有文件，文件夹（及子文件夹）保留，
	 * 因为清除缓存后下载等代码直接向这些文件夹写文件
	 */
	public static void delFile(File dir) {
		// listFiles gives null when dir is a plain file, is missing or can't be listed, so each of
		// those ends the recursion without deleting anything.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delFile(f);
			} else {
				// The result of delete is ignored, so a file that can't be removed simply stays
				// behind.
				f.delete();
			}
		}
	}

	/** 删除文件夹下的所有文件（同delFile，文件夹保留） */
	public static void deleteFile(File dir) {
		delFile(dir);
	}

	/** 文件夹下所有文件的字节数，不存在为0 */
	public static long calculateSpace(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			// A plain file has no listing, so its own length counts, while a missing path adds 0.
			// For example, a folder with a 10-byte file and a subfolder holding a 5-byte file
			// gives 15.
			return dir.isFile() ? dir.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += calculateSpace(f);
		}
		return size;
	}

	/** 地址或路径的最后一段 */
	public static String getFileName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole string comes back. "img/a.jpg" gives
		// "a.jpg", and a trailing slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 读取UTF-8文本，失败返回"" */
	public static String readFileString(String path) {
		byte[] data = readBytes(new File(path));
		// A missing file, an unreadable file and an empty file all end as "", so callers can't
		// tell them apart.
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/** 以UTF-8写入文本，父文件夹不存在时创建 */
	public static void writeFile(String path, String content) {
		writeBytes(new File(path), content.getBytes(StandardCharsets.UTF_8));
	}

	public static Bitmap readBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 把图片写到文件夹dir下（文件夹不存在时创建），按文件名后缀存为PNG或JPEG */
	public static void writeBitmap(String dir, String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The mkdirs result is ignored; if the folder can't be made, the FileOutputStream below
		// fails and the error is only logged.
		new File(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			// The suffix check ignores case, so "A.PNG" is stored as PNG. Every other name, with
			// or without a suffix, becomes JPEG at quality 100.
			bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			AutoShowLog.w(TAG, "write " + fileName + ": " + e.getMessage());
		}
	}

	/** 读取流的全部字节 */
	static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4 KB chunks until read returns -1. The stream is not closed here, because the
		// caller owns it.
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	/** 读取文件的全部字节，失败返回null */
	static byte[] readBytes(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return readBytes(in);
		} catch (IOException e) {
			AutoShowLog.w(TAG, "read " + file + ": " + e.getMessage());
			return null;
		}
	}

	/** 写入文件，父文件夹不存在时创建 */
	static void writeBytes(File file, byte[] data) {
		// FileOutputStream replaces any existing content rather than appending to it.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			AutoShowLog.w(TAG, "write " + file + ": " + e.getMessage());
		}
	}
}

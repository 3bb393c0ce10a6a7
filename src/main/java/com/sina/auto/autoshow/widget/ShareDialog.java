/*
 * Shows share-option dialogs for an Activity and carries out the chosen option: opening ShareUI,
 * sending mail through an ACTION_SEND intent, or copying a cached image into the DCIM folder. The
 * entry order in the share_string and news_share_string arrays must match the switch cases. The
 * mail-with-file and save options both resolve the image through getFile, which maps the Share's
 * file string to a name in the image cache on external storage when present, and in app data
 * otherwise.
 */
package com.sina.auto.autoshow.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.ui.ShareUI;
import com.sina.auto.autoshow.utils.FileTools;

import java.io.File;

public class ShareDialog {

	/**
	 * 显示分享件按钮
	 * 
	 * @param activity
	 * @param share
	 * @param isModel 
	 */
	public static void show(final Activity activity, final Share share, final boolean isModel) {
		String[] array = activity.getResources().getStringArray(
				R.array.share_string);
		new AlertDialog.Builder(activity).setTitle(R.string.share).setItems(
				array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 0 opens ShareUI with type "share" and isModel, 1 mails the
						// cached image, and 2 saves it; other positions do nothing.
						switch (which) {
						case 0:
							Intent intent = new Intent(activity, ShareUI.class);
							intent.putExtra("type", "share");
							intent.putExtra("Share", share);
							intent.putExtra("isModel", isModel);
							activity.startActivity(intent);
							break;
						case 1:
							// 发送图片
							shareUseEMailWithFile(activity, share.getTitle(),
									share.getFile());
							break;
						case 2:
							// 存储到Picture
							saveToDCIM(activity, share.getFile());
							break;
						}
					}
				}).setNegativeButton(R.string.cancel_btn, null).show();
	}

	/**
	 * 显示今日焦点分享件按钮
	 * 
	 * @param activity
	 * @param share
	 */
	public static void newsShow(final Activity activity, final Share share) {
		String[] array = activity.getResources().getStringArray(
				R.array.news_share_string);
		new AlertDialog.Builder(activity).setTitle(R.string.share).setItems(
				array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(activity, ShareUI.class);
							// The news variant has no save option; position 1 mails text only,
							// using the Share's file string as the message body.
							intent.putExtra("type", "share_news");
							intent.putExtra("Share", share);
							activity.startActivity(intent);
							break;
						case 1:
							// 通过邮件，发送
							shareUserMailNoFile(activity, share.getTitle(),
									share.getFile());
							break;
						}
					}
				}).setNegativeButton(R.string.cancel_btn, null).show();
	}

	/**
	 * 获取File对象
	 * 
	 * @param url
	 * @return
	 */
	private static File getFile(String url) {
		String cachePath;
		// 判断外部存储空间是否存在
		if (FileTools.isExternalStorage()) {
			cachePath = ApplicationConfig.IMAGE_CACHE_PATH;
		} else {
			// 本地内存，应用程序下面的应用数据空间
			cachePath = ApplicationConfig.DATA_IMAGE_CACHE_PATH;
		}
		// Only the file-name part of url is kept and joined to the chosen cache directory; callers
		// check whether the file exists.
		File file = new File(cachePath + FileTools.getFileName(url));
		return file;
	}

	/**
	 * 仅仅发送文字，不发送图片
	 */
	public static void shareUserMailNoFile(Activity act, String title,
			String content) {
		// Plain-text ACTION_SEND whose subject is the app name, a dash, then the title.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name)
				+ "-" + title);
		email.putExtra(Intent.EXTRA_TEXT, content);
		act.startActivity(email);
	}

	/**
	 * 发送邮件,附带图片文件
	 */
	private static void shareUseEMailWithFile(Activity act, String title,
			String attachementFile) {
		File file = getFile(attachementFile);
		// A missing cached file gives a failure toast instead of an intent.
		if (file.exists()) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					act.getString(R.string.app_name)
							+ act.getString(R.string.picture));
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					act.getString(R.string.email_content));
			intent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(file));
			// The MIME type follows the extension; names ending in neither .gz nor .txt are sent
			// as octet-stream.
			if (file.getName().endsWith(".gz")) {
				intent.setType("application/x-gzip");
			} else if (file.getName().endsWith(".txt")) {
				intent.setType("text/plain");
			} else {
				intent.setType("application/octet-stream");
			}
			act.startActivity(intent);
		} else {
			Toast.makeText(act, act.getString(R.string.share_picture_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存图片到设备上
	 */
	private static void saveToDCIM(Activity act, String attachementFile) {
		File file = getFile(attachementFile);
		if (file.exists()) {
			// 读取缓存图片后写入相册目录
			String attPath = file.getAbsolutePath();
			// The copy in DCIM keeps the cached file's name, and the toast shows that full path.
			String localPath = FileTools.getFileName(attPath);
			FileTools.writeBitmap(ApplicationConfig.DCIM, localPath,
					FileTools.readBitmap(attPath));

			String path = ApplicationConfig.DCIM + localPath;
			Toast.makeText(act,
					act.getString(R.string.path, path), Toast.LENGTH_SHORT)
					.show();

		} else {
			Toast.makeText(act, act.getString(R.string.share_picture_failed), Toast.LENGTH_SHORT).show();
		}
	}

}

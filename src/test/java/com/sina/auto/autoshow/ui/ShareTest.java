/*
 * Tests the news pages, the picture share dialog and ShareUI posting to the server. Before each
 * test, show id "12" and a bound login are stored, so share screens open directly unless a test
 * clears the login. Tests open ShareDialog on a bare Activity through share() and follow each
 * started intent into ShareUI, BindAccountUI or NewsDetailsContentUI. They then check the server's
 * request log: last() finds the newest post to a path, and post() decodes its form fields. post()
 * is package-visible so SettingsTest can reuse it.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.LoginSharePreference;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.model.UserInfo;
import com.sina.auto.autoshow.utils.AsyncImageLoader;
import com.sina.auto.autoshow.utils.FileTools;
import com.sina.auto.autoshow.widget.ShareDialog;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 (news article), 22 (share a picture), 23 (follow a model) and ShareUI (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Path used by picture shares, news shares and follows; last() matches entries that start with
	 * "POST ", then this path, then "?".
	 */
	private static final String WEIBO = "/interface/iphone/iphoto/to_weibo.php";

	@Before
	public void setUp() {
		AppHost.setUp();
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
		UserInfo user = new UserInfo();
		user.setAccount("visitor@example.com");
		user.setPassword("show2012");
		// This uid is what ShareUI is expected to post as uid.
		user.setUid("1900000001");
		LoginSharePreference.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void newsArticleLinkOpensContentWithNewsShareDialog() throws Exception {
		Intent info = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsUI.class)
				.putExtra("title", "北辰 星途 2012款").putExtra("params", "88001");
		NewsDetailsUI news = Robolectric.buildActivity(NewsDetailsUI.class, info).setup().get();
		WebView page = news.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The params extra becomes the cid of the loaded page, and the title extra is shown with
		// the news_title suffix appended.
		assertTrue(url, url.endsWith("/czapp/news_800.html?cid=88001"));
		assertEquals("北辰 星途 2012款" + news.getString(R.string.news_title),
				((TextView) news.findViewById(R.id.title)).getText().toString());

		String link = firstLink(url);
		assertTrue(link, link.endsWith("news_800.html?cid=88002"));
		// Returning true means the WebView does not load the link itself; NewsDetailsContentUI is
		// started with it instead and then loads that exact URL.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailsContentUI.class.getName(), next.getComponent().getClassName());
		NewsDetailsContentUI content = Robolectric.buildActivity(NewsDetailsContentUI.class, next).setup().get();
		assertEquals(link, shadowOf((WebView) content.findViewById(R.id.webview)).getLastLoadedUrl());

		content.findViewById(R.id.share_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The share button on a news page offers the news item list rather than the picture one.
		assertArrayEquals(content.getResources().getStringArray(R.array.news_share_string),
				shadowOf(dialog).getItems());
	}

	@Test
	public void pictureSentByMailWithCachedFileAndSavedToDcim() {
		Activity host = Robolectric.setupActivity(Activity.class);
		String address = "http://photo.autoshow.example/img/car_3001_2.jpg";
		Share share = new Share();
		share.setFile(address);
		share.setTitle("北辰 星途 2012款 2");
		share(host, share, 1);
		// Item 1 sends by mail only when the picture is already cached; without the cached file it
		// shows a failure toast and starts nothing.
		assertEquals(host.getString(R.string.share_picture_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());

		new AsyncImageLoader().getImageSwitcherItem(host, address, new ImageView(host), null);
		// The loader caches under IMAGE_CACHE_PATH with the name from FileTools.getFileName, which
		// is where the mail share looks for the file.
		File cached = new File(ApplicationConfig.IMAGE_CACHE_PATH + FileTools.getFileName(address));
		AppHost.waitFor(() -> cached.exists());
		share(host, share, 1);
		Intent mail = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(cached), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		share(host, share, 2);
		// Item 2 copies the cached file into DCIM under the same name and shows the saved path in
		// a toast.
		File saved = new File(ApplicationConfig.DCIM + cached.getName());
		assertTrue(saved.exists());
		assertEquals(host.getString(R.string.path, saved.getPath()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundSharesPostPictureAndNewsPageAndRefuseEmptyText() {
		Activity host = Robolectric.setupActivity(Activity.class);
		Share picture = new Share();
		picture.setFile("http://photo.autoshow.example/img/car_3001_1.jpg");
		picture.setTitle("北辰 星途 2012款 1");
		picture.setPhotoId("300101");
		picture.setClassid("3001");
		picture.setGid("12");
		// With a bound login, item 0 opens ShareUI directly, with the account and a default text
		// built from the title.
		share(host, picture, 0);
		ShareUI ui = Robolectric.buildActivity(ShareUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("visitor@example.com", ((TextView) ui.findViewById(R.id.account)).getText().toString());
		EditText text = ui.findViewById(R.id.content);
		String message = ui.getString(R.string.weibo_share_message, "北辰 星途 2012款 1");
		assertEquals(message, text.getText().toString());

		text.setText("");
		// Once the text is emptied, the counter shows the full allowance of 140.
		assertEquals(ui.getString(R.string.input_limit_text, 140),
				((TextView) ui.findViewById(R.id.input_limit)).getText().toString());
		int before = AppHost.server().requests().size();
		// An empty text is refused with a toast; the later before + 1 count shows it posted
		// nothing.
		ui.findViewById(R.id.send_btn).performClick();
		assertEquals(ui.getString(R.string.share_content_null), ShadowToast.getTextOfLatestToast());
		text.setText(message);
		ui.findViewById(R.id.send_btn).performClick();
		AppHost.waitFor(() -> ui.isFinishing());
		assertEquals(ui.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		List<String> log = AppHost.server().requests();
		assertEquals(before + 1, log.size());
		Map<String, String> post = post(log.get(before));
		assertEquals("share", post.get("type"));
		assertEquals("300101", post.get("photoid"));
		assertEquals("3001", post.get("classid"));
		assertEquals("1900000001", post.get("uid"));
		// The picture's photo id and class id are posted together with the stored uid and the
		// edited text.
		assertEquals(message, post.get("text"));

		String pageUrl = "http://www.autoshow.example/czapp/news_800.html?cid=88002";
		Intent open = new Intent(host, NewsDetailsContentUI.class).putExtra("params", pageUrl);
		NewsDetailsContentUI content = Robolectric.buildActivity(NewsDetailsContentUI.class, open).setup().get();
		content.findViewById(R.id.share_btn).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShareUI news = Robolectric.buildActivity(ShareUI.class, shadowOf(content).getNextStartedActivity()).setup().get();
		news.findViewById(R.id.send_btn).performClick();
		AppHost.waitFor(() -> news.isFinishing());
		assertEquals(news.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		post = post(last(WEIBO));
		assertEquals("share_news", post.get("type"));
		assertEquals(pageUrl, post.get("file"));
		// The content page's intent carries no gid, so the posted "12" comes from the show id
		// saved in setUp.
		assertEquals("12", post.get("gid"));
	}

	@Test
	public void unboundShareOpensBindAndWrongPasswordPostsNothing() {
		// Without a stored login, ShareUI starts BindAccountUI for a result under BIND_ACCOUNT as
		// soon as it opens.
		LoginSharePreference.clearLoginInfo(RuntimeEnvironment.getApplication());
		Activity host = Robolectric.setupActivity(Activity.class);
		Share picture = new Share();
		picture.setFile("http://photo.autoshow.example/img/car_3001_1.jpg");
		picture.setPhotoId("300101");
		share(host, picture, 0);
		ShareUI ui = Robolectric.buildActivity(ShareUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult bind = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(BindAccountUI.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(Constants.BIND_ACCOUNT, bind.requestCode);

		int before = AppHost.server().requests().size();
		BindAccountUI login = Robolectric.buildActivity(BindAccountUI.class, bind.intent).setup().get();
		((EditText) login.findViewById(R.id.input_account)).setText("visitor@example.com");
		((EditText) login.findViewById(R.id.input_password)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		String failed = login.getString(R.string.login_account_failed);
		AppHost.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		List<String> log = AppHost.server().requests();
		assertEquals(before + 1, log.size());
		// A wrong password costs exactly one request, logged with the TLS prefix.
		assertTrue(log.get(before), log.get(before).startsWith("TLS POST /interface/iphone/iphoto/login.php?"));

		login.findViewById(R.id.cancel_btn).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// Cancelling only finishes the login screen; ShareUI closes after it receives the
		// cancelled result, and no further request is sent.
		assertFalse(ui.isFinishing());
		shadowOf(ui).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ui.isFinishing());
		assertEquals(before + 1, AppHost.server().requests().size());
	}

	@Test
	public void followingAModelPostsItsUidAsFuid() {
		Share share = new Share();
		share.setPhotoId("6001");
		share.setGid("12");
		Intent attention = new Intent(RuntimeEnvironment.getApplication(), ShareUI.class)
				.putExtra("Share", share).putExtra("type", "attention").putExtra("params", "2800000001");
		ShareUI ui = Robolectric.buildActivity(ShareUI.class, attention).setup().get();
		assertEquals(ui.getString(R.string.attention_ta),
				((TextView) ui.findViewById(R.id.content)).getText().toString());
		ui.findViewById(R.id.send_btn).performClick();
		AppHost.waitFor(() -> ui.isFinishing());
		assertEquals(ui.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		Map<String, String> post = post(last(WEIBO));
		assertEquals("attention", post.get("type"));
		assertEquals("2800000001", post.get("fuid"));
		assertEquals("1900000001", post.get("uid"));
	}

	/** Opens the picture share dialog on the activity and taps an item. */
	private static void share(Activity host, Share share, int item) {
		ShareDialog.show(host, share, false);
		// The tap is made on the newest alert dialog, which is the one just shown.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The first link of a page, fetched through the proxy as the WebView would. */
	private static String firstLink(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			// Takes the first double-quoted href value on the page and fails the test if there is
			// none.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	/** The newest request the stand-in got for a path. */
	private static String last(String path) {
		List<String> log = AppHost.server().requests();
		// Scans from the end so the newest matching entry wins; an AssertionError is thrown when
		// nothing matches.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("POST " + path + "?")) {
				return log.get(i);
			}
		}
		throw new AssertionError("no post to " + path);
	}

	/** The form fields of a logged "POST /path?body". */
	static Map<String, String> post(String logged) {
		Map<String, String> fields = new HashMap<>();
		// Only the part after the first '?' is parsed; every pair must contain '='. Only values
		// are URL-decoded, and a repeated key keeps its last value. For example, "POST
		// /p?a=1&b=x%26y" gives a=1 and b=x&y.
		for (String pair : logged.substring(logged.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}

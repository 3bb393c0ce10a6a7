/*
 * Exercises the settings screens under Robolectric: account binding and sign-out, picture quality,
 * the traffic counters with their limit and reset day, the over-limit tip, cache clearing,
 * feedback, and the about screen with its upgrade path. Each test starts from AppHost.setUp with
 * login info cleared. It then drives activities by clicking views, passes a started activity's
 * result back to its caller with receiveResult, and waits for background work with AppHost.waitFor
 * before checking preferences, toasts, dialogs or the server's request log. The after-hook sets
 * the stored traffic limit back to zero. Small helpers fill the sign-in form, read a TextView and
 * run one date-change broadcast.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.UpgradeService;
import com.sina.auto.autoshow.db.LoginSharePreference;
import com.sina.auto.autoshow.db.PicQualityPreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.db.VersionSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.utils.FileTools;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24-29 (the settings screens) and BaseUI.tipsForFlow (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Application context from Robolectric, set before every test and used for every preference
	 * read and write.
	 */
	private Context app;

	@Before
	public void setUp() {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// Every test starts unbound, which the binding test's first check of the default label
		// relies on.
		LoginSharePreference.clearLoginInfo(app);
	}

	@After
	public void noLimitForOthers() {
		// A non-zero limit left by the last test here would apply to later test classes; the write
		// is skipped when the limit is already zero.
		if (SettingSharePreference.getLIMIT(app) != 0) { // the counters' files outlive this class
			SettingSharePreference.updateLIMIT(app, 0);
		}
	}

	@Test
	public void bindWithTheStandInAccountThenLogOut() {
		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		TextView bound = setting.findViewById(R.id.bind_account);
		assertEquals(setting.getString(R.string.weibo_bind), bound.getText().toString());
		setting.findViewById(R.id.weibo_bind).performClick();
		// Robolectric only records the start, so the test builds BindAccountUI itself from the
		// captured intent.
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		BindAccountUI bind = Robolectric.buildActivity(BindAccountUI.class, started.intent).setup().get();

		signIn(bind, "visitor@example.com", "wrong");
		String failed = bind.getString(R.string.login_account_failed);
		// The failure toast arrives asynchronously, so the test polls for it; after that the
		// screen stays open and no login is stored.
		AppHost.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(bind.isFinishing());
		assertNull(LoginSharePreference.readLoginInfo(app));

		signIn(bind, "visitor@example.com", "show2012");
		AppHost.waitFor(() -> bind.isFinishing());
		assertEquals("1900000001", LoginSharePreference.readLoginInfo(app).getUid());
		// ShareTest shows this path logged with a "TLS " prefix, so any entry starting with a
		// plain "POST" would mean the form went unencrypted.
		assertTrue(AppHost.server().requests().stream().noneMatch( // the password goes over TLS only
				r -> r.startsWith("POST /interface/iphone/iphoto/login.php")));
		assertEquals("", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", ""));
		// The result is handed back by hand; the label then shows the exit text built from the
		// account.
		shadowOf(setting).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		String exit = setting.getString(R.string.exit_bind, "visitor@example.com");
		assertEquals(exit, bound.getText().toString());
		// A freshly created SettingUI shows the same label, so the value comes from storage and
		// not only from the result just delivered.
		assertEquals(exit, text(Robolectric.setupActivity(SettingUI.class), R.id.bind_account));

		setting.findViewById(R.id.weibo_bind).performClick();
		// While bound, the same entry asks for confirmation; the positive button clears the login
		// and restores the default label.
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(setting.getString(R.string.weibo_bind), bound.getText().toString());
		assertNull(LoginSharePreference.readLoginInfo(app));
	}

	@Test
	public void pictureQualityIsStoredAndShownInSettings() {
		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		setting.findViewById(R.id.picture_quality).performClick();
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		PictureQualityUI quality = Robolectric.buildActivity(PictureQualityUI.class, started.intent).setup().get();
		quality.findViewById(R.id.low_view).performClick();
		// Quality is stored as soon as the low option is picked: leaving with back finishes the
		// screen with value 2 already saved.
		quality.findViewById(R.id.back_btn).performClick();
		assertTrue(quality.isFinishing());
		assertEquals(2, PicQualityPreference.readPictureQuality(app));
		shadowOf(setting).receiveResult(started.intent, shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
		String low = setting.getString(R.string.low_type);
		assertEquals(low, text(setting, R.id.quality_text));
		assertEquals(low, text(Robolectric.setupActivity(SettingUI.class), R.id.quality_text));
	}

	@Test
	public void requestsCountAndLimitAndResetDayKeptOnlyAfterConfirmation() {
		// Baselines are read first because the counters keep counts from earlier tests, so later
		// checks compare against them rather than against fixed values.
		long wifi = SettingSharePreference.getWIFI(app), mobile = SettingSharePreference.getGPRS(app);
		AppHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
		CommonManager.getInstance(app).asyncGetRequest(APIProtocol.getCommon(1, 1, 15), null);
		// On a mobile network one request raises only the GPRS counter, and the WiFi counter must
		// stay at its baseline.
		AppHost.waitFor(() -> SettingSharePreference.getGPRS(app) > mobile);
		assertEquals(wifi, SettingSharePreference.getWIFI(app));
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		CommonManager.getInstance(app).asyncGetRequest(APIProtocol.getCommon(1, 1, 15), null);
		AppHost.waitFor(() -> SettingSharePreference.getWIFI(app) > wifi);

		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		setting.findViewById(R.id.traffic_statistics).performClick();
		TrafficStatisticsUI traffic = Robolectric.buildActivity(TrafficStatisticsUI.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// The counters are read again once the requests are done; the screen formats each with
		// formatShortFileSize, and the total is their sum.
		long gprs = SettingSharePreference.getGPRS(app), now = SettingSharePreference.getWIFI(app);
		assertEquals(Formatter.formatShortFileSize(app, now), text(traffic, R.id.wifi));
		assertEquals(Formatter.formatShortFileSize(app, gprs), text(traffic, R.id.gprs));
		assertEquals(Formatter.formatShortFileSize(app, gprs + now), text(traffic, R.id.total));

		long limit = SettingSharePreference.getLIMIT(app);
		((EditText) traffic.findViewById(R.id.remind_edittext)).setText(String.valueOf(limit + 5));
		traffic.findViewById(R.id.clear_zero).performClick();
		// Item 9 of the day list is the tenth entry, so the label reads per_month with 10 and the
		// stored reset day becomes 10.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		assertEquals(traffic.getString(R.string.per_month, 10), text(traffic, R.id.clear_zero));
		traffic.onBackPressed();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(traffic.getString(R.string.flow_modify_message), shadowOf(confirm).getMessage().toString());
		// The neutral answer keeps the screen open and leaves the stored limit unchanged.
		AppHost.click(confirm, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(traffic.isFinishing());
		assertEquals(limit, SettingSharePreference.getLIMIT(app));
		traffic.onBackPressed();
		// Only the positive answer finishes the screen and saves both the new limit (limit + 5)
		// and the reset day 10.
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(traffic.isFinishing());
		assertEquals(limit + 5, SettingSharePreference.getLIMIT(app));
		assertEquals(10, SettingSharePreference.getLIMITDATE(app));
	}

	/**
	 * The receiver reads today's date, which a test cannot set: the reset day is chosen from
	 * today. A day past the month's end resets on its last day, so only when today is that day.
	 */
	@Test
	public void dateChangeZeroesCountersOnTheChosenDayOnly() {
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_MONTH), last = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		// day % 28 + 1 always lies between 1 and 28, so it is a valid day in any month and never
		// equals today: for example, day 28 gives 1 and day 27 gives 28.
		assertFalse(dateChangeZeroes(day % 28 + 1));
		assertEquals(day == last, dateChangeZeroes(last + 1));
		// The reset also clears the shown-tip flag, which dateChangeZeroes had set to true.
		assertTrue(dateChangeZeroes(day));
		assertFalse(SettingSharePreference.getHasShow(app));
	}

	@Test
	public void tipsForFlowOncePastTheMobileLimitAlsoFromAWorkerThread() throws Exception {
		SettingUI ui = Robolectric.setupActivity(SettingUI.class);
		SettingSharePreference.getLIMIT(app); // opens the files, as TrafficStatisticsUI does before saving
		// With a limit of 1 and the mobile counter at exactly 1024*1024, no tip appears and the
		// flag stays false; the tip needs the counter to go past that value.
		SettingSharePreference.updateLIMIT(app, 1);
		SettingSharePreference.resetGPRS(app, 1024 * 1024);
		SettingSharePreference.setHasShow(app, false);
		ui.tipsForFlow(ui);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(SettingSharePreference.getHasShow(app));

		// One more byte puts the counter past the limit.
		SettingSharePreference.updateGPRS(app, 1);
		Thread worker = new Thread(() -> ui.tipsForFlow(ui));
		worker.start();
		worker.join();
		// The worker is joined and the main looper idled, so whatever tipsForFlow queued for the
		// main thread runs before the dialog is read.
		ShadowLooper.idleMainLooper();
		AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ui.getString(R.string.flow_overtop), shadowOf(tip).getMessage().toString());
		assertTrue(SettingSharePreference.getHasShow(app));

		// the callers ask only while it has not been shown: a feedback sent now shows no second tip
		FeedBackUI feedback = Robolectric.setupActivity(FeedBackUI.class);
		((EditText) feedback.findViewById(R.id.content)).setText("展馆地图很清楚");
		feedback.findViewById(R.id.send_btn).performClick();
		AppHost.waitFor(() -> feedback.isFinishing());
		int tips = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a dialog without a message into "null", so such a dialog never
			// matches the tip text.
			tips += shown instanceof AlertDialog && ui.getString(R.string.flow_overtop)
					.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())) ? 1 : 0;
		}
		// Exactly one tip across all shown dialogs: the feedback flow did not add a second one
		// once the flag was set.
		assertEquals(1, tips);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() {
		// initPath sets the cache folders used below.
		ApplicationConfig.initPath();
		File image = new File(ApplicationConfig.IMAGE_CACHE_PATH, "car_3001_1.jpg");
		File json = new File(ApplicationConfig.JSON_CACHE_PATH, "brand_list.json");
		FileTools.writeFile(image.getPath(), "picture");
		FileTools.writeFile(json.getPath(), "[]");
		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		setting.findViewById(R.id.clear_cache).performClick();
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		String cleared = setting.getString(R.string.cache_was_clear);
		// Clearing runs asynchronously and reports through a dialog, so the test polls for its
		// message.
		AppHost.waitFor(() -> cleared.equals(String.valueOf(
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(image.exists());
		assertFalse(json.exists());
		// The files are removed, but the cache folder itself is kept.
		assertTrue(new File(ApplicationConfig.IMAGE_CACHE_PATH).isDirectory());
	}

	@Test
	public void feedbackSentOrRefusedWhenEmpty() {
		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		setting.findViewById(R.id.feed_back).performClick();
		FeedBackUI feedback = Robolectric.buildActivity(FeedBackUI.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
		// The log size before the first send lets the later count prove that the empty send posted
		// nothing.
		int before = AppHost.server().requests().size();
		feedback.findViewById(R.id.send_btn).performClick();
		// With no content the send is refused with a toast and no request.
		assertEquals(feedback.getString(R.string.me_view_null), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.content)).setText("希望增加展台导航");
		((EditText) feedback.findViewById(R.id.contacts)).setText("+86 138&00=00");
		feedback.findViewById(R.id.send_btn).performClick();
		AppHost.waitFor(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		List<String> log = AppHost.server().requests();
		assertEquals(before + 1, log.size());
		String sent = log.get(before);
		assertTrue(sent, sent.startsWith("POST /interface/iphone/bug_rep.php?"));
		// The content and the contacts arrive joined with no separator in the single text field.
		assertEquals("希望增加展台导航+86 138&00=00", ShareTest.post(sent).get("text")); // form-encoded, it arrives whole
	}

	@Test
	public void aboutShowsVersionAndTheUpgradeIsRefusedBySignatureCheck() throws Exception {
		ApplicationConfig.initPath();
		// With no stored update info, the about screen hides the upgrade button.
		VersionSharePreference.clearUpdateInfo(app);
		SettingUI setting = Robolectric.setupActivity(SettingUI.class);
		setting.findViewById(R.id.about).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		AboutUI about = Robolectric.buildActivity(AboutUI.class, open).setup().get();
		assertEquals(about.getString(R.string.current_version, "1.0"), text(about, R.id.current_version));
		assertEquals(View.GONE, about.findViewById(R.id.upgrade_btn).getVisibility());

		// a start answered "next" stores the offer; its callback must not outlive it
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Answering the offer with the negative button moves on to HomeUI and keeps the offer,
		// which a newly built AboutUI then shows as a visible upgrade button.
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HomeUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		AboutUI offered = Robolectric.buildActivity(AboutUI.class, open).setup().get();
		View upgrade = offered.findViewById(R.id.upgrade_btn);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		AppHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
		upgrade.performClick();
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// On a mobile network, confirming the upgrade first asks whether to download over it; the
		// negative answer starts nothing.
		AlertDialog notWifi = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offered.getString(R.string.download_apk), shadowOf(notWifi).getMessage().toString());
		AppHost.click(notWifi, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(offered).getNextStartedActivity());
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		upgrade.performClick();
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		String refused = offered.getString(R.string.version_error);
		// On WiFi the package is fetched but refused, so the toast shows version_error, no
		// installer is started, no file stays in DOWNLOAD_PATH and the progress dialog is closed.
		AppHost.waitFor(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.server().requests().contains("GET /download/autoshow-1.1.apk"));
		assertNull(shadowOf(offered).getNextStartedActivity());
		assertFalse(new File(ApplicationConfig.DOWNLOAD_PATH, "AutoShow_update.apk").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// cancelled while the package is on its way: one failure, and nothing more when it arrives
		CountDownLatch answer = new CountDownLatch(1);
		// The download is held open until answer is counted down, so the progress dialog can be
		// cancelled while the package is still on its way.
		HttpServer own = AppHost.answerAll("not a package", answer);
		upgrade.performClick();
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		int toasts = ShadowToast.shownToastCount();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		// Cancelling gives exactly one new toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		answer.countDown();
		for (Thread download : Thread.getAllStackTraces().keySet()) {
			// Matching on the name prefix also covers nested and anonymous classes of
			// UpgradeService, so every download thread is joined before the count is checked
			// again.
			if (download.getClass().getName().startsWith(UpgradeService.class.getName())) {
				download.join();
			}
		}
		ShadowLooper.idleMainLooper();
		// The late answer adds no second toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Stops the server at once, with no grace period.
		own.stop(0);
	}

	private static void signIn(BindAccountUI bind, String account, String password) {
		((EditText) bind.findViewById(R.id.input_account)).setText(account);
		((EditText) bind.findViewById(R.id.input_password)).setText(password);
		// Sign-in completes asynchronously, so callers wait on its toast or on the activity
		// finishing.
		bind.findViewById(R.id.login_btn).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sets counters and the reset day, sends the date change and tells whether they were zeroed. */
	private boolean dateChangeZeroes(int resetDay) {
		SettingSharePreference.updateGPRS(app, 100);
		SettingSharePreference.updateWIFI(app, 100);
		SettingSharePreference.setHasShow(app, true);
		SettingSharePreference.updateLIMITDATE(app, resetDay);
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		ShadowLooper.idleMainLooper();
		return SettingSharePreference.getGPRS(app) == 0 && SettingSharePreference.getWIFI(app) == 0;
	}
}

/*
 * Tests the launcher and the home menu. SplashUI saves the show id, offers the newer version and
 * then opens HomeUI; it still reaches HomeUI with no network, where the saved id is kept, or when
 * the version answer is not JSON. HomeUI's entries open MainUI on the matching tab or open other
 * screens, and HomeUI shows the first-use notice and asks before exiting.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.FirstUsePreference;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the launcher and the home menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void splashKeepsTheShowIdAndOffersTheNewerVersion() {
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		// The upgrade offer arrives asynchronously; by then show id "12" is both stored and held
		// by CommonManager.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("12", ExhiSharePreference.getGid(splash));
		assertEquals("12", CommonManager.getInstance(splash).getGid());
		AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(upgrade).getMessage().toString().startsWith("1.1"));
		// Declining the offer finishes the splash screen and opens HomeUI.
		AppHost.click(upgrade, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertEquals(HomeUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheSavedShowIdStaysAndHomeOpens() {
		// a start with network first: the upgrade check is a singleton that outlives it
		Robolectric.setupActivity(SplashUI.class);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Network type -1, together with the http.proxyPort property, cuts the second start off
		// from the server.
		AppHost.setNetwork(-1);
		System.setProperty("http.proxyPort", "1");
		// Saved before the start, this id must still be there once the offline start gives up.
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "7");
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		AppHost.waitFor(() -> splash.isFinishing());
		assertEquals("7", ExhiSharePreference.getGid(splash));
		assertEquals(HomeUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVersionAnswerThatIsNoJsonStillOpensHome() throws Exception {
		// A latch already at zero lets the server answer at once with a non-JSON body; finally
		// stops the server even when an assertion fails.
		HttpServer own = AppHost.answerAll("<html>busy</html>", new CountDownLatch(0));
		try {
			SplashUI splash = Robolectric.setupActivity(SplashUI.class);
			AppHost.waitFor(() -> splash.isFinishing());
			assertEquals(HomeUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} finally {
			own.stop(0);
		}
	}

	@Test
	public void homeEntriesOpenMainUiOnTheirTabs() {
		HomeUI home = Robolectric.setupActivity(HomeUI.class);
		// The two arrays run in parallel, and index i is also the tab MainUI is expected to open
		// on.
		int[] entries = { R.id.exhi_hall, R.id.handsome_car, R.id.beauty, R.id.guide, R.id.campaign };
		Class<?>[] tabs = { ExhiHallUI.class, HandsomeCarUI.class, BeautyUI.class, GuideUI.class, CampaignUI.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			MainUI main = Robolectric.buildActivity(MainUI.class, intent).setup().get();
			// Each entry opens MainUI on its own tab with that tab's activity current.
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertEquals(tabs[i], main.getCurrentActivity().getClass());
		}
		home.findViewById(R.id.search_btn).performClick();
		assertEquals(SearchUI.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingUI.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstUseNoticeUntilNoNeedAndBackAsksToExit() {
		HomeUI home = Robolectric.setupActivity(HomeUI.class);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.first_use_message), shadowOf(notice).getMessage().toString());
		// The negative answer stores that the notice is no longer needed.
		AppHost.click(notice, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(FirstUsePreference.readUseInfo(home));
		Robolectric.setupActivity(HomeUI.class);
		// A second HomeUI shows no new dialog, so the latest dialog is still the first notice.
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());

		home.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_appliction), shadowOf(exit).getMessage().toString());
		// The negative answer to the exit question keeps HomeUI open; only the positive one
		// finishes it.
		AppHost.click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}

package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 12, 13 and 30: MainUI's real tabs and the pages they hand links between. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
	}

	private static MainUI main(int index) {
		return Robolectric.buildActivity(MainUI.class, new Intent().putExtra("index", index)).setup().get();
	}

	private static WebView web(Activity tab) {
		return (WebView) tab.findViewById(R.id.webview);
	}

	/** The links of a stand-in page, fetched through the proxy as the WebView would. */
	private static List<String> links(String page) throws Exception {
		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	/** Taps a link of the tab's page: the app's own WebViewClient takes it. */
	private static void tap(Activity tab, String url) {
		WebView view = web(tab);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		ShadowLooper.idleMainLooper();
	}

	/** Tab 0's page, the first hall's link tapped: tab 5 shows that hall. */
	private static HallMapUI openFirstHall(MainUI main) throws Exception {
		ExhiHallUI hall = (ExhiHallUI) main.getCurrentActivity();
		assertEquals(APIProtocol.EXHI_HALL_URL, shadowOf(web(hall)).getLastLoadedUrl());
		tap(hall, links(APIProtocol.EXHI_HALL_URL).get(0));
		assertEquals(5, main.getTabHost().getCurrentTab());
		return (HallMapUI) main.getCurrentActivity();
	}

	/** The activity the tab started for a result, built as the system would. */
	private static Activity startNext(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void bottomBarTapShowsThatTabAndWhitensItsLabel() {
		MainUI main = main(0);
		int[] entries = { R.id.handsome_car, R.id.beauty, R.id.guide, R.id.campaign, R.id.exhi_hall };
		int[] labels = { R.id.handsome_car_text, R.id.beauty_text, R.id.guide_text, R.id.campaign_text,
				R.id.exhi_hall_text };
		Class<?>[] tabs = { HandsomeCarUI.class, BeautyUI.class, GuideUI.class, CampaignUI.class, ExhiHallUI.class };
		int white = main.getColor(R.color.white);
		int other = main.getColor(R.color.bottom_check);
		for (int i = 0; i < entries.length; i++) {
			View before = main.getTabHost().getCurrentView();
			main.findViewById(entries[i]).performClick();
			assertNotNull(before.getAnimation()); // exit, then entry on the new tab
			assertNotNull(main.getTabHost().getCurrentView().getAnimation());
			ShadowLooper.idleMainLooper();
			assertEquals((i + 1) % 5, main.getTabHost().getCurrentTab());
			assertEquals(tabs[i], main.getCurrentActivity().getClass());
			for (int j = 0; j < labels.length; j++) {
				assertEquals(i == j ? white : other, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
			}
		}
	}

	@Test
	public void hallLinkOpensTheHallMapOnThatHall() throws Exception {
		MainUI main = main(0);
		String link = links(APIProtocol.EXHI_HALL_URL).get(0);
		HallMapUI map = openFirstHall(main);
		assertEquals(link, shadowOf(web(map)).getLastLoadedUrl());
		assertEquals("1号馆", ((TextView) map.findViewById(R.id.title)).getText().toString());
		assertEquals("1001", main.getSharedPreferences("hall_name", 0).getString("classId", null));
	}

	@Test
	public void boothLinksOpenTheirGalleriesAndTheMapButtonsWork() throws Exception {
		MainUI main = main(0);
		HallMapUI map = openFirstHall(main);
		List<String> booths = links(shadowOf(web(map)).getLastLoadedUrl());

		tap(map, booths.get(0)); // booth 2001, cars 3001-3003
		Activity cars = startNext(map, AutoTypeGallery.class);
		assertEquals("1001", NavigationManager.getInstance().getHallId());
		TextView count = cars.findViewById(R.id.title_num);
		AppHost.waitFor(() -> count.getText().toString().endsWith("1/3"));
		assertEquals("北辰 星途 2012款", ((TextView) cars.findViewById(R.id.title)).getText().toString());

		tap(map, booths.get(2)); // booth 2003, models 5001-5003
		Activity models = startNext(map, AutoModelGallery.class);
		TextView modelCount = models.findViewById(R.id.title_num);
		AppHost.waitFor(() -> modelCount.getText().toString().endsWith("1/3"));
		assertEquals("林小雨", ((TextView) models.findViewById(R.id.title)).getText().toString());

		map.findViewById(R.id.search_btn).performClick();
		startNext(map, SearchUI.class);
		map.onBackPressed();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertFalse(map.isFinishing());
		map.findViewById(R.id.home_btn).performClick();
		assertTrue(map.isFinishing()); // on a phone the tab's finish closes MainUI
	}

	/** A link of the list tab's page opens the content tab with it; back (button, then key) returns. */
	private static void contentTabRoundTrip(MainUI main, int list, int content, Class<?> contentClass, String prefs)
			throws Exception {
		Activity listTab = main.getCurrentActivity();
		List<String> links = links(shadowOf(web(listTab)).getLastLoadedUrl());
		for (int i = 0; i < 2; i++) {
			tap(listTab, links.get(i));
			assertEquals(links.get(i), main.getSharedPreferences(prefs, 0).getString("params", null));
			assertEquals(content, main.getTabHost().getCurrentTab());
			Activity contentTab = main.getCurrentActivity();
			assertEquals(contentClass, contentTab.getClass());
			assertEquals(links.get(i), shadowOf(web(contentTab)).getLastLoadedUrl());
			if (i == 0) {
				contentTab.findViewById(R.id.back_btn).performClick();
			} else {
				contentTab.onBackPressed();
			}
			assertEquals(list, main.getTabHost().getCurrentTab());
			assertEquals(listTab, main.getCurrentActivity());
		}
	}

	@Test
	public void guideWithNoAdFillLinkOpensItsPageInTab6AndBackReturns() throws Exception {
		MainUI main = main(3);
		GuideUI guide = (GuideUI) main.getCurrentActivity();
		// the ad stand-in answers no fill: nothing is started over the guide
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(guide.isFinishing());
		contentTabRoundTrip(main, 3, 6, GuideContentUI.class, "guide_content");
	}

	@Test
	public void campaignLinkOpensItsPageInTab7AndBackReturns() throws Exception {
		MainUI main = main(4);
		contentTabRoundTrip(main, 4, 7, CampaignContentUI.class, "campaign_content");
	}

	@Test
	public void withoutNetworkTheHallPageSaysSoAndCloses() {
		AppHost.setNetwork(-1);
		MainUI main = main(0);
		assertEquals(main.getString(R.string.network_null), ShadowToast.getTextOfLatestToast());
		assertTrue(main.getCurrentActivity().isFinishing());
		assertNull(shadowOf(web(main.getCurrentActivity())).getLastLoadedUrl());
	}
}

/*
 * Walks SearchUI's menu and each search down to its result gallery. menu builds a fresh SearchUI,
 * open taps a row and builds the screen it asked to start for result, texts reads the row labels,
 * and assertGallery waits for the gallery counter. count looks only at requests recorded since
 * sMark, which setUp sets. Per-test counts therefore show which lists are read from the JSON
 * cache, such as the halls being fetched once though opened twice.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.db.ExhiSharePreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 14 to 19: the search menu and each search, from SearchUI to its result gallery. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static final String HALLS = "/interface/general/chezhan/get_exhihall_info_by_gid.php?gid=12&";
	/**
	 * Size of the request log when the current test began; count ignores everything before it.
	 */
	private static int sMark;

	@Before
	public void setUp() {
		AppHost.setUp();
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
		ApplicationConfig.initPath();
		sMark = AppHost.server().requests().size();
	}

	@Test
	public void menuShowsSixEntriesOrFourForCarsOrTwoForBeauties() {
		// The full menu has six entries, with ExhiSecondListUI at 0 and at 4; type "handsome_car"
		// keeps the first four and "beauty" keeps the last two.
		Class<?>[] all = { ExhiSecondListUI.class, BrandListUI.class, PriceListUI.class, AutoTypeListUI.class,
				ExhiSecondListUI.class, AutoModelSearchUI.class };
		assertMenu(null, all);
		assertMenu("handsome_car", Arrays.copyOfRange(all, 0, 4));
		assertMenu("beauty", Arrays.copyOfRange(all, 4, 6));
	}

	@Test
	public void venueSearchShowsEveryHallAndBoothThenTheBoothsCarsOrModelsAndReadsTheCacheAgain() {
		Activity halls = open(menu(), 0, ExhiSecondListUI.class);
		assertEquals(Arrays.asList("1号馆", "2号馆", "3号馆"), texts(halls));
		assertEquals(1, count(HALLS));
		Activity booths = open(halls, 2, ExhiThridListUI.class);
		assertEquals(Arrays.asList("飞扬汽车", "月华模特"), texts(booths));
		assertGallery(open(booths, 0, AutoTypeResultGallery.class), "飞扬汽车 1/2", "get_subbrand_by_gid_zid.php?gid=12&zid=2007&");

		// Entry 4 opens the hall list again, this time with booths that include models; it must
		// not fetch the halls a second time.
		halls = open(menu(), 4, ExhiSecondListUI.class);
		assertEquals(3, texts(halls).size());
		booths = open(halls, 0, ExhiThridListUI.class);
		assertEquals(Arrays.asList("北辰汽车", "极光汽车", "星光模特"), texts(booths));
		assertGallery(open(booths, 2, AutoModelResultGallery.class), "星光模特 1/3", "get_model_by_gid_zid.php?gid=12&zid=2003&");
		assertEquals(1, count(HALLS)); // the second opening read the JSON cache
	}

	@Test
	public void brandSearchListsEveryBoothAgainFromTheCacheAndALetterSelectsItsFirstBrand() {
		List<String> all = Arrays.asList("极光汽车", "北辰汽车", "长风汽车", "东岳汽车", "飞扬汽车", "霓裳模特", "星光模特", "月华模特");
		assertEquals(all, texts(open(menu(), 1, BrandListUI.class)));
		Activity brands = open(menu(), 1, BrandListUI.class);
		assertEquals(all, texts(brands));
		ListView lv = brands.findViewById(R.id.listview);
		View letters = brands.findViewById(R.id.LetterListView);
		// "#" and A-Z from top to bottom: "Y" is the 26th of 27
		float y = letters.getHeight() * 25.5f / 27;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		ShadowLooper.idleMainLooper();
		// The letter selects row 7, 月华模特, the last brand.
		assertEquals(7, lv.getSelectedItemPosition());
		assertGallery(open(brands, 1, AutoTypeResultGallery.class), "北辰汽车 1/3", "get_subbrand_by_gid_zid.php?gid=12&zid=2001&");
		assertEquals(1, count(HALLS));

		// leaving the screen takes its letter overlay away
		ActivityController<BrandListUI> leaving = Robolectric.buildActivity(BrandListUI.class).setup();
		ShadowWindowManagerImpl wm = Shadow.extract(leaving.get().getWindowManager());
		List<View> overlay = new ArrayList<>(wm.getViews());
		overlay.removeIf(v -> !(v instanceof TextView) || v.getContext() != leaving.get());
		assertEquals(1, overlay.size());
		leaving.destroy();
		assertFalse(wm.getViews().contains(overlay.get(0)));
	}

	@Test
	public void priceSearchShowsTheRangesAgainFromTheCacheAndTheCarsInARange() {
		List<String> all = Arrays.asList("10万以下", "10-20万", "20-35万", "35-60万", "60万以上");
		assertEquals(all, texts(open(menu(), 2, PriceListUI.class)));
		Activity prices = open(menu(), 2, PriceListUI.class);
		assertEquals(all, texts(prices));
		Activity gallery = open(prices, 1, AutoTypeResultGallery.class);
		// The tapped range "10-20万" is handed on as min 10 and max 20, which appear in the
		// gallery's query.
		assertEquals("10", gallery.getIntent().getStringExtra("min"));
		assertEquals("20", gallery.getIntent().getStringExtra("max"));
		assertGallery(gallery, "10-20万 1/3", "price_min=10&price_max=20");
		// The ranges were shown twice but fetched only once.
		assertEquals(1, count("price_list.php"));
	}

	@Test
	public void carTypeSearchShowsTheCarsOfThatType() {
		Activity types = open(menu(), 3, AutoTypeListUI.class);
		assertEquals(Arrays.asList(types.getResources().getStringArray(R.array.cartype_string)), texts(types));
		// Row 5, SUV, is requested with type=6 and has 2 cars.
		assertGallery(open(types, 5, AutoTypeResultGallery.class), "SUV 1/2", "?gid=12&type=6&");
	}

	@Test
	public void modelSearchByWaistOnlyShowsTheModelsWithThatWaist() {
		Activity form = open(menu(), 5, AutoModelSearchUI.class);
		// Only the fine waist choice is set, so the query carries yaowei=1 and no other measure.
		form.findViewById(R.id.fine_waistline).performClick();
		form.findViewById(R.id.search_btn).performClick();
		Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("search", search.getStringExtra("type"));
		Activity gallery = Robolectric.buildActivity(AutoModelGallery.class, search).setup().get();
		TextView title = gallery.findViewById(R.id.title);
		AppHost.waitFor(() -> title.getText().length() > 0);
		assertEquals(1, count("search_model.php?gid=12&yaowei=1&"));
		// the stand-in's models with waist 1: 5001, 5003, 5004, 5006
		assertEquals(gallery.getString(R.string.search_model_num, 4), title.getText().toString());
	}

	private static void assertMenu(String type, Class<?>... opens) {
		SearchUI search = Robolectric.buildActivity(SearchUI.class, new Intent().putExtra("type", type)).setup().get();
		ListView lv = search.findViewById(R.id.listview);
		// The number of rows must equal the number of expected screens, and each click must start
		// the screen at the same index.
		assertEquals(opens.length, lv.getCount());
		for (int i = 0; i < opens.length; i++) {
			shadowOf(lv).performItemClick(i);
			assertEquals(opens[i].getName(),
					shadowOf(search).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
	}

	private static SearchUI menu() {
		return Robolectric.buildActivity(SearchUI.class).setup().get();
	}

	/** Taps row position of from's list and starts the screen it asks for, which must be cls. */
	private static <T extends Activity> T open(Activity from, int position, Class<T> cls) {
		shadowOf((ListView) from.findViewById(R.id.listview)).performItemClick(position);
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the list's rows, once it is filled. */
	private static List<String> texts(Activity a) {
		ListView lv = a.findViewById(R.id.listview);
		AppHost.waitFor(() -> lv.getCount() > 0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Building each row with a null convertView reads every row, including those off
			// screen; brand rows have brand_name instead of item_text.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView text = row.findViewById(R.id.item_text);
			out.add((text != null ? text : (TextView) row.findViewById(R.id.brand_name)).getText().toString());
		}
		return out;
	}

	/** The gallery asked the stand-in with query and shows the first of its items as counted. */
	private static void assertGallery(Activity gallery, String num, String query) {
		TextView title = gallery.findViewById(R.id.title_num);
		AppHost.waitFor(() -> title.getText().toString().equals(num));
		assertEquals(1, count(query));
		// The gallery must stay open once it has loaded.
		assertFalse(gallery.isFinishing());
	}

	/** The requests of this test that contain part. */
	private static int count(String part) {
		int n = 0;
		List<String> all = AppHost.server().requests();
		for (String r : all.subList(sMark, all.size())) {
			n += r.contains(part) ? 1 : 0;
		}
		return n;
	}
}

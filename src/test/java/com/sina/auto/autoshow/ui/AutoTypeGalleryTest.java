/*
 * Drives AutoTypeGallery under Robolectric through a booth's cars, keyword lists, neighbouring
 * booths and the car photo screen. openBooth resets the NavigationManager singleton and starts the
 * gallery with a booth query, and the touch helpers send synthetic events to the switcher's
 * current view. The other helpers read the title, the navigation bar and the latest dialog. Each
 * step waits with AppHost.waitFor until the "name i/n" counter or a bitmap appears, then checks
 * texts, the requests recorded by AppHost.server() and result codes. setUp must run before each
 * test so that AppHost is set up and gid 12 is saved.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.PicQualityPreference;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.utils.FileTools;
import com.sina.auto.autoshow.widget.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 6, 7 and 25's gallery half: a booth's cars, a car's photos and the picture quality. */
@RunWith(RobolectricTestRunner.class)
public class AutoTypeGalleryTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		// The gid saved here is the gid=12 that the expected request URLs carry.
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
	}

	@Test
	public void boothCarsSwipeOnToTheNextBoothThenAKeywordListAndBack() {
		AutoTypeGallery g = openBooth();
		// Waits for a bitmap as well as the counter, so that the first photo is on the switcher
		// before touches are sent to it.
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(g, R.id.title_num)) && bitmap(g) != null);
		assertEquals("北辰 星途 2012款", text(g, R.id.title));
		// a double tap zooms in, and a zoomed picture does not move on
		tap(g, 0);
		tap(g, 150);
		assertEquals(2f, ((ImageViewTouchBase) current(g)).getScale(), 0.01f);
		// While zoomed, a fling leaves the counter at 1/3; only after a second double tap does the
		// next fling move on to 2/3.
		fling(g);
		assertEquals("北辰汽车 1/3", text(g, R.id.title_num));
		tap(g, 0);
		tap(g, 150);
		fling(g);
		assertEquals("北辰汽车 2/3", text(g, R.id.title_num));
		fling(g);
		assertEquals("北辰汽车 3/3", text(g, R.id.title_num));
		assertEquals("北辰 E-Star 电动车", text(g, R.id.title));
		// A fling past the last car (3/3) does not wrap around; it asks with next_exhi_msg whether
		// to open the next booth.
		fling(g);
		assertEquals(g.getString(R.string.next_exhi_msg), message());
		// Confirming loads the next booth, 极光汽车, with 2 cars, and rebuilds the breadcrumb as hall,
		// booth, car, price, then the car's keyword tags.
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AppHost.waitFor(() -> "极光汽车 1/2".equals(text(g, R.id.title_num)));
		assertEquals("极光 A8 行政版", text(g, R.id.title));
		List<String> booth = Arrays.asList("1号馆", "极光汽车", "极光 A8 行政版", "88-128万", "豪华车", "国内首发");
		assertEquals(booth, navigation(g));

		// A keyword tag swaps the list for that keyword's cars, fetched with ptype=2, page 1 and
		// limit 1000, and the keyword becomes the first breadcrumb.
		tag(g, "国内首发").performClick();
		AppHost.waitFor(() -> "国内首发 1/4".equals(text(g, R.id.title_num)));
		assertTrue(AppHost.server().requests().contains(
				"GET /interface/general/chezhan/get_subbrand_by_type_ptype_price.php?gid=12&ptype=2&page=1&limit=1000&encode=utf-8&format=json"));
		assertEquals("国内首发", navigation(g).get(0));
		// Back from a keyword list restores the booth's list and its full breadcrumb rather than
		// closing the screen.
		g.findViewById(R.id.back_btn).performClick();
		AppHost.waitFor(() -> "极光汽车 1/2".equals(text(g, R.id.title_num)));
		assertEquals(booth, navigation(g));
		// a keyword of the restored list and back again restore it once more, and at its end it
		// offers the next booth, not a keyword's next type
		tag(g, "豪华车").performClick();
		AppHost.waitFor(() -> text(g, R.id.title_num).startsWith("豪华车 1/"));
		g.findViewById(R.id.back_btn).performClick();
		AppHost.waitFor(() -> "极光汽车 1/2".equals(text(g, R.id.title_num)));
		assertEquals(booth, navigation(g));
		// From 1/2 the first fling reaches 2/2, and the second runs past the end, so the dialog
		// must again offer the next booth.
		fling(g);
		fling(g);
		assertEquals(g.getString(R.string.next_exhi_msg), message());
		// the restored hall breadcrumb still opens the hall's first booth
		tag(g, "1号馆").performClick();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(g, R.id.title_num)));
		g.findViewById(R.id.back_btn).performClick();
		assertTrue(g.isFinishing());
		assertEquals(3, shadowOf(g).getResultCode());
	}

	@Test
	public void aGalleryLeftWithTheBackKeyLeavesNoHistoryToTheNext() {
		AutoTypeGallery first = openBooth();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(first, R.id.title_num)));
		// Opens a keyword list and then leaves with the back key rather than the back button.
		tag(first, "改款车型").performClick();
		AppHost.waitFor(() -> text(first, R.id.title_num).startsWith("改款车型 1/"));
		first.onBackPressed();
		// The second gallery's back button must finish at once with code 3; a keyword level left
		// over from the first gallery would make it return to that list instead.
		AutoTypeGallery next = openBooth();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(next, R.id.title_num)));
		next.findViewById(R.id.back_btn).performClick();
		assertTrue(next.isFinishing());
		assertEquals(3, shadowOf(next).getResultCode());
	}

	@Test
	public void withoutAPreviousBoothTheNoDataDialogKeepsTheList() {
		AutoTypeGallery g = openBooth();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(g, R.id.title_num)));
		// A drag from x 60 to 300 (left to right) on the first car asks for the previous booth
		// with pre_exhi_msg.
		touch(g, 0, MotionEvent.ACTION_DOWN, 60);
		touch(g, 20, MotionEvent.ACTION_MOVE, 160);
		touch(g, 40, MotionEvent.ACTION_UP, 300);
		assertEquals(g.getString(R.string.pre_exhi_msg), message());
		AppHost.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// 北辰汽车 is the first booth of the hall, so confirming only shows search_data_null, and the
		// current list must stay at 1/3 and still respond to flings.
		AppHost.waitFor(() -> g.getString(R.string.search_data_null).equals(message()));
		assertEquals("北辰汽车 1/3", text(g, R.id.title_num));
		fling(g);
		assertEquals("北辰汽车 2/3", text(g, R.id.title_num));
	}

	@Test
	public void carPhotosArriveOnTheSwitcherAndAsCacheFilesOfTheChosenQuality() {
		AutoTypeGallery g = openBooth();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(text(g, R.id.title_num)));
		g.findViewById(R.id.picture_btn).performClick();
		// Robolectric does not launch the started activity, so the photo screen is built by hand
		// from the captured intent.
		Intent intent = shadowOf(g).getNextStartedActivity();
		AutoTypeDetailsGallery d = Robolectric.buildActivity(AutoTypeDetailsGallery.class, intent).setup().get();
		AppHost.waitFor(() -> bitmap(d) != null);
		assertEquals("北辰 星途 2012款" + d.getString(R.string.picture_gallery), text(d, R.id.title));
		assertEquals(" 1/4", text(d, R.id.title_num));
		// At the default quality the first photo is 800 pixels wide, is fetched by its path and is
		// written under IMAGE_CACHE_PATH with the name FileTools.getFileName derives from its
		// address.
		assertEquals(800, bitmap(d).getWidth());
		String address = "http://photo.autoshow.example/img/car_3001_1.jpg";
		assertTrue(AppHost.server().requests().contains("GET /img/car_3001_1.jpg"));
		assertTrue(new File(ApplicationConfig.IMAGE_CACHE_PATH, FileTools.getFileName(address)).isFile());

		// job 25: the low quality loads the "_s" picture
		PicQualityPreference.savePictureQuality(d, 2);
		fling(d);
		assertEquals(" 2/4", text(d, R.id.title_num));
		AppHost.waitFor(() -> bitmap(d) != null);
		assertEquals(240, bitmap(d).getWidth());
		assertTrue(AppHost.server().requests().contains("GET /img/car_3001_2_s.jpg"));
		assertTrue(new File(ApplicationConfig.IMAGE_CACHE_PATH, "car_3001_2_s.jpg").isFile());
	}

	/** The gallery as HallMapUI opens it for booth 2001 of hall 1001. */
	private static AutoTypeGallery openBooth() {
		NavigationManager manager = NavigationManager.getInstance();
		// The manager is a singleton shared across tests, so its breadcrumbs are cleared before
		// the hall type, name and id are set.
		manager.clearNavigation();
		manager.setType(1);
		manager.setHallName("1号馆");
		manager.setHallId("1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoTypeGallery.class);
		intent.putExtra("title", "北辰汽车");
		// The query that APIProtocol.getSubbrandByGID builds for gid 12 and booth 2001, which the
		// gallery requests to fill its list.
		intent.putExtra("params", APIProtocol.getSubbrandByGID("12", "2001"));
		intent.putExtra("classId", "2001");
		return Robolectric.buildActivity(AutoTypeGallery.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog, a progress dialog's too. */
	private static String message() {
		// String.valueOf turns a missing message into the text "null" instead of throwing, so
		// equality checks simply fail.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static View current(Activity a) {
		return ((ImageSwitcher) a.findViewById(R.id.switcher)).getCurrentView();
	}

	private static Bitmap bitmap(Activity a) {
		Drawable d = ((ImageView) current(a)).getDrawable();
		// Null until the view holds a BitmapDrawable, which is what the waitFor conditions poll
		// for.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** A touch event on the shown picture, at ms after the clock's now. */
	private static void touch(Activity a, long ms, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// The down time is t and the event time is t plus ms; y is fixed at 200 and the meta state
		// is 0.
		current(a).dispatchTouchEvent(MotionEvent.obtain(t, t + ms, action, x, 200, 0));
		// Runs the handlers the event posted, so gesture results are visible before the next event
		// or assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void tap(Activity a, long ms) {
		touch(a, ms, MotionEvent.ACTION_DOWN, 150);
		touch(a, ms + 50, MotionEvent.ACTION_UP, 150);
	}

	/** A finger moving right to left over the shown picture. */
	private static void fling(Activity a) {
		// Moves 240 pixels right to left in 40 ms: 300, 200, then 60.
		touch(a, 0, MotionEvent.ACTION_DOWN, 300);
		touch(a, 20, MotionEvent.ACTION_MOVE, 200);
		touch(a, 40, MotionEvent.ACTION_UP, 60);
	}

	private static List<String> navigation(Activity a) {
		ViewGroup parent = a.findViewById(R.id.navigation).findViewById(R.id.parent);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			texts.add(((TextView) parent.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static View tag(Activity a, String title) {
		ViewGroup parent = a.findViewById(R.id.navigation).findViewById(R.id.parent);
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (title.equals(((TextView) parent.getChildAt(i)).getText().toString())) {
				return parent.getChildAt(i);
			}
		}
		// Lists the tags that are present so that a failure shows what the bar held.
		throw new AssertionError("no tag " + title + " in " + navigation(a));
	}
}

/*
 * Checks MainUI's picture tabs: index 1 shows handsome cars and index 2 shows beauties, and each
 * hosts a list activity whose header gallery and list share one paged feed. openTab opens a tab
 * and checks three gallery items with their dots and 12 list rows. It then drags the list until
 * page 2 is requested and its rows arrive. Other tests use AppHost.answerAll to serve one reply to
 * every request, or read the list's mHandler to catch the moment between reading page 2 and
 * applying it.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.widget.UGallery;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 and 11: the handsome cars and beauties tabs. */
@RunWith(RobolectricTestRunner.class)
public class PictureListTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
	}

	@Test
	public void handsomeCarsFillGalleryAndListLoadMoreAndOpenPhotos() {
		// With 18 items, page one gives 3 to the gallery and 12 to the list, and page two adds the
		// remaining 3, so the list ends at 18 - 3 = 15 rows.
		Activity list = openTab(1, 18, "北辰远航 展台实拍", "极光 GT 概念跑车");
		ListView lv = list.findViewById(R.id.listview);
		// The started AutoTypeDetailsGallery gets a params query naming the clicked item's HDid,
		// and it shows that item's photos from 1/3.
		shadowOf(lv).performItemClick(1);
		Intent photos = shadowOf(list).getNextStartedActivity();
		assertEquals(AutoTypeDetailsGallery.class.getName(), photos.getComponent().getClassName());
		assertTrue(photos.getStringExtra("params").contains("HDid=404&"));
		Activity details = Robolectric.buildActivity(AutoTypeDetailsGallery.class, photos).setup().get();
		TextView num = details.findViewById(R.id.title_num);
		AppHost.waitFor(() -> num.getText().toString().endsWith("1/3"));
	}

	@Test
	public void beautiesFillGalleryAndListLoadMoreAndHandUidAndModelId() {
		Activity list = openTab(2, 17, "林小雨 北辰展台", "周婷 星光模特");
		UGallery gallery = list.findViewById(R.id.gallery);
		// The gallery's third item opens AutoModelDetailsGallery, carrying HDid, modelId and uid,
		// and that screen must show its attention button.
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		Intent photos = shadowOf(list).getNextStartedActivity();
		assertEquals(AutoModelDetailsGallery.class.getName(), photos.getComponent().getClassName());
		assertTrue(photos.getStringExtra("params").contains("HDid=503&"));
		assertEquals("5003", photos.getStringExtra("modelId"));
		assertEquals("2800000003", photos.getStringExtra("uid"));
		Activity details = Robolectric.buildActivity(AutoModelDetailsGallery.class, photos).setup().get();
		TextView num = details.findViewById(R.id.title_num);
		AppHost.waitFor(() -> num.getText().toString().endsWith("1/3"));
		assertTrue(details.findViewById(R.id.attention_btn).isShown());
	}

	@Test
	public void aFirstPageOfTwoFillsTheGalleryWithTheTwoOnBothTabs() throws Exception {
		// Every request gets the same two-item page, so both tabs must put both items in the
		// gallery and label it with the first.
		HttpServer own = AppHost.answerAll("[{\"HDid\":\"1\",\"name\":\"第一\"},{\"HDid\":\"2\",\"name\":\"第二\"}]",
				new CountDownLatch(0));
		try {
			for (int index = 1; index <= 2; index++) {
				MainUI main = Robolectric.buildActivity(MainUI.class, new Intent().putExtra("index", index)).setup().get();
				Activity list = main.getCurrentActivity();
				AppHost.waitFor(() -> list.findViewById(R.id.gallery) != null);
				assertEquals(2, ((UGallery) list.findViewById(R.id.gallery)).getCount());
				assertEquals("第一", ((TextView) list.findViewById(R.id.label_text)).getText().toString());
			}
		} finally {
			// Stopped in finally so that the server is released even when an assertion fails.
			own.stop(0);
		}
	}

	/** A layout of the list after page 2's reply is read and before the handler runs sees the rows it was told of. */
	@Test
	public void aLayoutBeforeTheLoadMoreHandlerRunsFindsTheListUnchangedOnBothTabs() throws Exception {
		for (int index = 1; index <= 2; index++) {
			MainUI main = Robolectric.buildActivity(MainUI.class, new Intent().putExtra("index", index)).setup().get();
			Activity list = main.getCurrentActivity();
			ListView lv = list.findViewById(R.id.listview);
			AppHost.waitFor(() -> list.findViewById(R.id.gallery) != null);
			Handler handler = ReflectionHelpers.getField(list, "mHandler");
			OnScrollListener scroll = (OnScrollListener) list;
			// First visible 10 plus 5 visible reaches the last of 16, so the idle state that
			// follows asks for page 2.
			scroll.onScroll(lv, 10, 5, 16);
			scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
			// Polls for up to 750 × 20 ms = 15 s until DIALOG_DISMISS is queued, meaning page 2
			// has been read while the main looper has not yet run the handler.
			for (int i = 0; i < 750 && !handler.hasMessages(Constants.DIALOG_DISMISS); i++) {
				Thread.sleep(20);
			}
			assertTrue(handler.hasMessages(Constants.DIALOG_DISMISS));
			// A layout forced at this point must still find 12 rows; the adapter changes only when
			// the handler runs, which the following waitFor allows.
			ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
			assertEquals(12, rows(lv));
			AppHost.waitFor(() -> rows(lv) > 12);
		}
	}

	/**
	 * Opens MainUI on tab index (1 handsome cars, 2 beauties: also the type of getCommon) and checks
	 * the first page (3 in the gallery, 12 in the list), the gallery's dots as it moves to its third
	 * item, and the rest of the stand-in's items as the second page after a drag to the end.
	 */
	private Activity openTab(int index, int items, String first, String third) {
		MainUI main = Robolectric.buildActivity(MainUI.class, new Intent().putExtra("index", index)).setup().get();
		Activity list = main.getCurrentActivity();
		ListView lv = list.findViewById(R.id.listview);
		AppHost.waitFor(() -> list.findViewById(R.id.gallery) != null);
		UGallery gallery = list.findViewById(R.id.gallery);
		TextView label = list.findViewById(R.id.label_text);
		assertEquals(3, gallery.getCount());
		assertEquals(first, label.getText().toString());
		assertDots(list, 0);
		gallery.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(third, label.getText().toString());
		assertDots(list, 2);
		assertEquals(12, rows(lv));

		int before = AppHost.server().requests().size();
		// Drags at most 10 times while the list still holds page one's 12 rows, calling an
		// always-true waitFor between drags.
		for (int i = 0; i < 10 && rows(lv) == 12; i++) {
			drag(lv);
			AppHost.waitFor(() -> true);
		}
		AppHost.waitFor(() -> rows(lv) == items - 3);
		// Only requests made after the drags are searched, so page one's request cannot match;
		// pages hold 15 items.
		assertTrue(AppHost.server().requests().subList(before, AppHost.server().requests().size())
				.contains("GET /interface/iphone/iphoto/comm_chezhan.php?type=" + index
						+ "&page=2&limit=15&encode=utf-8&format=json"));
		return list;
	}

	private static int rows(ListView lv) {
		// Header and footer views are part of the adapter count, so they are subtracted to leave
		// data rows only.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void assertDots(Activity list, int pressed) {
		int[] dots = { R.id.dot1, R.id.dot2, R.id.dot3 };
		for (int i = 0; i < 3; i++) {
			ImageView dot = list.findViewById(dots[i]);
			// Compares the resource the dot's drawable was created from, so exactly one dot is
			// dot_pressed.
			assertEquals(i == pressed ? R.drawable.dot_pressed : R.drawable.dot_normal,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	/** A finger drag up the list, as a user scrolls it. */
	private static void drag(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 pixels above the bottom edge and rises in 10 steps to the top
		// within 100 ms, then lifts at y 10 at 200 ms.
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 10f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10f, 0));
		ShadowLooper.idleMainLooper();
	}
}

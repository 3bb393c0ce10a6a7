/*
 * Checks the result codes that search screens and AutoTypeResultGallery pass back down their
 * chains. Every screen is built by hand from the intent its predecessor started for result.
 * Results are then delivered with receiveResult from the innermost screen outwards, and each step
 * passes that screen's own intent down as the returning intent. The second test shows the
 * gallery's search, home and back buttons ending it with codes 2, 1 and 3, and it checks that back
 * leaves NavigationManager's tab history as it was.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.model.HistoryNavigation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20 and issue 8: the car search result gallery and the result codes every list relays. */
@RunWith(RobolectricTestRunner.class)
public class AutoTypeResultGalleryTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
	}

	@Test
	public void everyListRelaysHomeSearchAndCloseUpToSearchUi() {
		// For each code from 1 to 3 and each SearchUI entry, builds SearchUI, its list and, for
		// the venue entry, the booth list. It then opens the last screen's first row, or presses
		// its search button, and relays the code back down.
		for (int code = 1; code <= 3; code++) {
			// SearchUI's entries: 0 venue (halls, then booths), 1 brand, 2 price, 3 car type, 5 measures
			for (int entry : new int[] { 0, 1, 2, 3, 5 }) {
				List<Activity> chain = new ArrayList<>();
				chain.add(Robolectric.buildActivity(SearchUI.class).setup().get());
				chain.add(open(chain.get(0), entry));
				if (entry == 0) {
					chain.add(open(chain.get(1), 0));
				}
				Activity last = chain.get(chain.size() - 1);
				if (entry == 5) {
					last.findViewById(R.id.search_btn).performClick();
				} else {
					tap(last, 0);
				}
				// Only the measures form starts AutoModelGallery; every other list starts
				// AutoTypeResultGallery.
				Intent started = shadowOf(last).getNextStartedActivityForResult().intent;
				assertEquals(entry == 5 ? AutoModelGallery.class.getName() : AutoTypeResultGallery.class.getName(),
						started.getComponent().getClassName());
				for (int i = chain.size() - 1; i >= 0; i--) {
					Activity list = chain.get(i);
					// Every screen above SearchUI must take the code as its own result and finish;
					// its own intent then becomes the data handed to the screen below.
					shadowOf(list).receiveResult(started, code, null);
					if (i > 0) {
						assertEquals(list.getClass() + " " + code, code, shadowOf(list).getResultCode());
						assertTrue(list.isFinishing());
					}
					started = list.getIntent();
				}
				SearchUI search = (SearchUI) chain.get(0);
				// SearchUI stays open only for code 2 and passes on only code 1; for codes 2 and 3
				// its result stays RESULT_CANCELED.
				assertEquals(code != 2, search.isFinishing());
				assertEquals(code == 1 ? 1 : Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
			}
		}
	}

	@Test
	public void searchHomeAndBackEndTheGalleryAndKeepTheTabHistoryBelow() {
		NavigationManager nav = NavigationManager.getInstance();
		// Both histories are cleared and a fresh HistoryNavigation is put in, so that assertSame
		// can prove the gallery leaves this very object behind.
		nav.clearHistory();
		nav.clearResultHistory();
		HistoryNavigation tabHistory = new HistoryNavigation();
		nav.putHistory(tabHistory);
		Activity types = Robolectric.buildActivity(AutoTypeListUI.class).setup().get();

		Activity gallery = suv(types);
		gallery.findViewById(R.id.search_btn).performClick();
		assertEquals(2, shadowOf(gallery).getResultCode());
		assertTrue(gallery.isFinishing());
		// Drains every started activity: search must end the gallery with code 2 and must not open
		// another SearchUI.
		for (Intent started; (started = shadowOf(gallery).getNextStartedActivity()) != null;) {
			assertNotEquals(SearchUI.class.getName(), started.getComponent().getClassName());
		}

		gallery = suv(types);
		gallery.findViewById(R.id.home_btn).performClick();
		assertEquals(1, shadowOf(gallery).getResultCode());
		assertTrue(gallery.isFinishing());

		gallery = suv(types);
		TextView num = gallery.findViewById(R.id.title_num);
		AppHost.waitFor(() -> "SUV 1/2".equals(num.getText().toString()));
		// A keyword adds a level; the first back returns to the SUV list without finishing, and
		// only the second ends the gallery with code 3.
		keyword(gallery, "北辰汽车").performClick();
		AppHost.waitFor(() -> "北辰汽车 1/3".equals(num.getText().toString()));
		gallery.findViewById(R.id.back_btn).performClick();
		AppHost.waitFor(() -> "SUV 1/2".equals(num.getText().toString()));
		assertFalse(gallery.isFinishing());
		gallery.findViewById(R.id.back_btn).performClick();
		assertEquals(3, shadowOf(gallery).getResultCode());
		assertTrue(gallery.isFinishing());
		assertTrue(nav.isBack());
		assertSame(tabHistory, nav.getHistory());
	}

	/** The result gallery of the car type list's SUV row (type 6: the stand-in's cars 3002, 3012). */
	private static Activity suv(Activity types) {
		// Row 5 of the car type list is SUV, which the gallery asks for with type=6.
		tap(types, 5);
		return Robolectric.buildActivity(AutoTypeResultGallery.class,
				shadowOf(types).getNextStartedActivityForResult().intent).setup().get();
	}

	/** The keyword tag button of the gallery's navigation bar with this text. */
	private static View keyword(Activity gallery, String text) {
		ViewGroup bar = gallery.findViewById(R.id.parent);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Only Button children count as keyword tags; other views in the bar are skipped.
			if (bar.getChildAt(i) instanceof Button && text.equals(((Button) bar.getChildAt(i)).getText().toString())) {
				return bar.getChildAt(i);
			}
		}
		throw new AssertionError("no keyword " + text);
	}

	/** Taps the row of from's list once it is filled and builds the screen it starts. */
	private static Activity open(Activity from, int position) {
		tap(from, position);
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void tap(Activity from, int position) {
		ListView lv = from.findViewById(R.id.listview);
		// Lists fill from asynchronous replies, so the click waits until the row exists.
		AppHost.waitFor(() -> lv.getCount() > position);
		shadowOf(lv).performItemClick(position);
	}
}

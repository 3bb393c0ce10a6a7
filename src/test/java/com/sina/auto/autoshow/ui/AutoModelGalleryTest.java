/*
 * Drives the booth's model gallery and a model's photo gallery against the content server and
 * reads the results back from the views. Both tests open the booth as the hall map would and wait
 * for the server's data to reach the screen. They then vote through assertVoteCounts, which checks
 * the popup against a count fetched fresh from the server. Swipes go as raw touch events to the
 * picture currently shown in the switcher.
 */
package com.sina.auto.autoshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.auto.autoshow.AppHost;
import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 8 and 9: a booth's models with the vote, and a model's photos with the vote and captions. */
@RunWith(RobolectricTestRunner.class)
public class AutoModelGalleryTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		// The saved gid "12" matches the gid in the request params and in the vote-count query.
		ExhiSharePreference.saveGId(RuntimeEnvironment.getApplication(), "12");
	}

	@Test
	public void voteShowsTheNewCountAndTheLastModelOffersTheNextBooth() throws Exception {
		AutoModelGallery g = openBooth();
		// Waiting for a drawable as well as the position text makes sure the first picture has
		// actually loaded.
		AppHost.waitFor(() -> "星光模特 1/3".equals(text(g, R.id.title_num)) && picture(g) != null);
		assertEquals("林小雨", text(g, R.id.title));
		assertVoteCounts(g, "5001");

		// Two swipes move from the first model to the third, which is the last for this booth.
		fling(g);
		fling(g);
		assertEquals("星光模特 3/3", text(g, R.id.title_num));
		assertEquals("周婷", text(g, R.id.title));
		// A swipe past the last model doesn't wrap around; it raises the dialog offering the next
		// booth.
		fling(g);
		AlertDialog next = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(g.getString(R.string.next_exhi_msg), shadowOf(next).getMessage().toString());
		// Accepting loads the next booth, whose title and first model replace the current ones.
		AppHost.click(next, AlertDialog.BUTTON_POSITIVE);
		AppHost.waitFor(() -> "霓裳模特 1/3".equals(text(g, R.id.title_num)));
		assertEquals("陈可欣", text(g, R.id.title));
	}

	@Test
	public void modelPhotosVoteAndCaptions() throws Exception {
		AutoModelGallery g = openBooth();
		AppHost.waitFor(() -> "星光模特 1/3".equals(text(g, R.id.title_num)));
		g.findViewById(R.id.picture_btn).performClick();
		// The photo button only records an intent, so the details gallery is built from it by
		// hand.
		Intent intent = shadowOf(g).getNextStartedActivity();
		AutoModelDetailsGallery d = Robolectric.buildActivity(AutoModelDetailsGallery.class, intent).setup().get();
		AppHost.waitFor(() -> picture(d) != null);
		// The details title is the model's name followed by the picture_gallery string.
		assertEquals("林小雨" + d.getString(R.string.picture_gallery), text(d, R.id.title));
		// The position text has a leading space and counts this model's four photos.
		assertEquals(" 1/4", text(d, R.id.title_num));
		// The server's request log shows the first photo was fetched through the proxy.
		assertTrue(AppHost.server().requests().contains("GET /img/model_5001_1.jpg"));
		assertVoteCounts(d, "5001");

		// as a beauty list item opens it: with a type, each photo shows its caption
		Intent beauty = new Intent(d, AutoModelDetailsGallery.class);
		beauty.putExtra("title", "林小雨 北辰展台");
		beauty.putExtra("params", APIProtocol.getPhotoByHDid("501"));
		// Setting a type makes the caption view visible, and its text gives the title, the photo's
		// place and the total.
		beauty.putExtra("type", "beauty");
		beauty.putExtra("modelId", "5001");
		AutoModelDetailsGallery b = Robolectric.buildActivity(AutoModelDetailsGallery.class, beauty).setup().get();
		AppHost.waitFor(() -> " 1/4".equals(text(b, R.id.title_num)));
		assertEquals("林小雨 北辰展台", text(b, R.id.title));
		assertEquals("林小雨 北辰展台，第1张，共4张", text(b, R.id.model_info));
		assertEquals(View.VISIBLE, b.findViewById(R.id.model_info_view).getVisibility());
		// A swipe moves the caption on to the second photo.
		fling(b);
		assertEquals("林小雨 北辰展台，第2张，共4张", text(b, R.id.model_info));
	}

	/** Votes for the shown model: the popup shows the stand-in's count, one more than before. */
	private static void assertVoteCounts(Activity a, String modelId) throws Exception {
		// The count is read from the server before voting, so the test doesn't depend on a fixed
		// starting number.
		int before = votes(modelId);
		a.findViewById(R.id.vote_btn).performClick();
		// The popup appears only after the vote request returns, so the wait is for a showing
		// dialog that holds support_ta, not just any dialog.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.support_ta) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		// For example, 7 votes before means the support_ta string formatted with "8".
		assertEquals(a.getString(R.string.support_ta, String.valueOf(before + 1)), text(popup.findViewById(R.id.support_ta)));
		// The server itself must have counted exactly one more vote.
		assertEquals(before + 1, votes(modelId));
		popup.findViewById(R.id.ok_btn).performClick();
		assertTrue(!popup.isShowing());
	}

	private static int votes(String modelId) throws Exception {
		// A plain URL connection, routed to the content server by the proxy properties from setUp
		// just like the app's own requests.
		try (InputStream in = new URL(APIProtocol.getModelInfo("12", modelId)).openStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Reads data[0].vote from the model-info reply.
			return new JSONObject(json).getJSONArray("data").getJSONObject(0).getInt("vote");
		}
	}

	/** The gallery as HallMapUI opens it for model booth 2003. */
	private static AutoModelGallery openBooth() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoModelGallery.class);
		intent.putExtra("title", "星光模特");
		// Booth class id 2003 goes both into the params and into the classId extra.
		intent.putExtra("params", APIProtocol.getModelByGID("12", "2003"));
		intent.putExtra("classId", "2003");
		return Robolectric.buildActivity(AutoModelGallery.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static Object picture(Activity a) {
		// The switcher's current child holds the shown picture; a null drawable means it hasn't
		// loaded yet.
		return ((ImageView) ((ImageSwitcher) a.findViewById(R.id.switcher)).getCurrentView()).getDrawable();
	}

	/** A finger moving right to left over the shown picture. */
	private static void fling(Activity a) {
		View view = ((ImageSwitcher) a.findViewById(R.id.switcher)).getCurrentView();
		long t = SystemClock.uptimeMillis();
		// Down at x 300, a move to 200, then up at 60 within 40 ms makes a fast leftward swipe in
		// the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 200, 0));
		// Lets work posted by the swipe, such as switching the picture, run before the caller
		// checks.
		ShadowLooper.idleMainLooper();
	}
}

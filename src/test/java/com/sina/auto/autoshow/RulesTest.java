/*
 * Two nested classes run under Enclosed: plain JUnit checks the JSON parsers and the navigation
 * history, and Robolectric checks network-type detection and the toasts raised by failed GET
 * requests. The Android cases rely on AppHost for network state and for the proxied content
 * server.
 */
package com.sina.auto.autoshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.model.Car;
import com.sina.auto.autoshow.model.HistoryNavigation;
import com.sina.auto.autoshow.model.Model;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: parsing, network types, navigation history, request errors. */
@RunWith(Enclosed.class)
public class RulesTest {

	/** Plain JUnit: no Android needed. */
	public static class Plain {

		@Test
		public void carFieldsAndFallbacks() throws Exception {
			// The second car leaves out classid, img_cms, type and datanum, so its expected values
			// show each fallback.
			List<Car> cars = JSONObjectParser.parserCarList(null, new JSONArray("[{\"classid\":\"3001\","
					+ "\"img\":\"a.jpg\",\"img_cms\":\"cms.jpg\",\"type\":\"2\",\"datanum\":\"4\","
					+ "\"keywords_name\":\"a, b ,c\",\"keywords_options\":\"1,,3\"},"
					+ "{\"img\":\"b.jpg\",\"keywords_name\":\" \",\"keywords_options\":\"\"}]"));
			// img_cms wins over img when both are present; the second car has only img and gets
			// that.
			assertEquals("cms.jpg", cars.get(0).getImageUrl());
			assertEquals(2, cars.get(0).getType());
			assertEquals(4, cars.get(0).getDataNum());
			// Keywords are split on commas and trimmed, and an empty option parses as 0, so "1,,3"
			// gives 1, 0, 3.
			assertArrayEquals(new String[] { "a", "b", "c" }, cars.get(0).getKeywords());
			assertArrayEquals(new int[] { 1, 0, 3 }, cars.get(0).getKeywordsOptions());
			assertEquals("b.jpg", cars.get(1).getImageUrl());
			assertEquals(0, cars.get(1).getType());
			assertEquals(0, cars.get(1).getDataNum());
			// A blank keywords string and an empty options string both give null, not empty
			// arrays.
			assertNull(cars.get(1).getKeywords());
			assertNull(cars.get(1).getKeywordsOptions());
			// Both a null array and an empty array yield null rather than an empty list.
			assertNull(JSONObjectParser.parserCarList(null, null));
			assertNull(JSONObjectParser.parserCarList(null, new JSONArray()));
		}

		@Test
		public void modelNameAndPhotoIdFallbacks() throws Exception {
			List<Model> models = JSONObjectParser.parserModelList(null, new JSONArray("[{\"name\":\"n\","
					+ "\"title\":\"t\",\"photo_id\":\"7001\",\"photoid\":\"8001\",\"info\":\"2800000001\"},"
					+ "{\"name\":\"n2\",\"photo_id\":\"7002\"}]"));
			// title is preferred over name, photoid over photo_id, and info becomes the uid; the
			// second model shows the other side of each fallback.
			assertEquals("t", models.get(0).getName());
			assertEquals("8001", models.get(0).getPhotoId());
			assertEquals("2800000001", models.get(0).getUid());
			assertEquals("n2", models.get(1).getName());
			assertEquals("7002", models.get(1).getPhotoId());
			assertEquals(0, models.get(1).getDataNum());
			assertNull(JSONObjectParser.parserModelList(null, null));
			// The other list parsers follow the same rule that an empty array gives null.
			assertNull(JSONObjectParser.parserCommonList(null, new JSONArray()));
			assertNull(JSONObjectParser.parserPriceList(null, new JSONArray()));
		}

		@Test
		public void historiesPopNewestFirstAndOutliveClearNavigation() {
			// The manager is one shared instance, so both histories are cleared first to keep
			// entries from earlier tests out.
			NavigationManager nav = NavigationManager.getInstance();
			nav.clearHistory();
			nav.clearResultHistory();
			HistoryNavigation first = new HistoryNavigation(), second = new HistoryNavigation();
			nav.putHistory(first);
			nav.putHistory(second);
			nav.putResultHistory(first);
			nav.putResultHistory(second);
			nav.putNavigation(new HashMap<Object, Object>());
			// clearNavigation empties only the navigation map; both history stacks still hold
			// their two entries.
			nav.clearNavigation();
			assertEquals(0, nav.getNavigation().size());
			// Each history pops last in, first out, and returns null once it is empty.
			assertSame(second, nav.getHistory());
			assertSame(first, nav.getHistory());
			assertNull(nav.getHistory());
			assertSame(second, nav.getResultHistory());
			assertSame(first, nav.getResultHistory());
			assertNull(nav.getResultHistory());
		}
	}

	/** Robolectric: the phone's connectivity and the request error toasts. */
	@RunWith(RobolectricTestRunner.class)
	public static class OnAndroid {

		@Test
		public void accessPointTypes() {
			Context app = RuntimeEnvironment.getApplication();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
			assertEquals(NetworkState.COMMU_WIFI, NetworkState.searchCommuType(app));
			// APN names match regardless of case, as "UNIWAP" shows. cmnet and 3gnet both count as
			// plain NET, and blank or null extra info gives NULL.
			String[] apns = { "cmwap", "UNIWAP", "ctwap", "cmnet", "3gnet", "", null };
			int[] types = { NetworkState.COMMU_CMWAP, NetworkState.COMMU_UNIWAP, NetworkState.COMMU_CTWAP,
					NetworkState.COMMU_NET, NetworkState.COMMU_NET, NetworkState.COMMU_NULL, NetworkState.COMMU_NULL };
			for (int i = 0; i < apns.length; i++) {
				NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
				// A fresh NetworkInfo for each case carries only that APN in its extra info.
				shadowOf(mobile).setExtraInfo(apns[i]);
				shadowOf(cm).setActiveNetworkInfo(mobile);
				// Using the APN as the assertion message makes a failure name its case.
				assertEquals(apns[i], types[i], NetworkState.searchCommuType(app));
			}
			AppHost.setNetwork(-1);
			assertEquals(NetworkState.COMMU_NULL, NetworkState.searchCommuType(app));
		}

		@Test
		public void getErrorsShowTheirToasts() {
			AppHost.setUp();
			Context app = RuntimeEnvironment.getApplication();
			// The test expects a request for this path to end with the connect-error toast.
			CommonManager.getInstance(app).asyncGetRequest("http://photo.autoshow.example/interface/none.php", null);
			String connect = app.getString(R.string.network_connect_error);
			// Toasts appear on the main thread, so waitFor idles the looper until the text
			// matches; String.valueOf turns a missing toast into "null".
			AppHost.waitFor(() -> connect.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

			// With the HTTP proxy pointed at port 1, the test expects the execute-error toast
			// instead.
			System.setProperty("http.proxyPort", "1");
			try {
				CommonManager.getInstance(app).asyncGetRequest(
						"http://photo.autoshow.example/interface/iphone/iphoto/comm_chezhan.php?type=1", null);
				String execute = app.getString(R.string.network_execute_error);
				AppHost.waitFor(() -> execute.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			} finally {
				// Restores the proxy to the content server even if the wait times out, so later
				// tests in the same JVM are unaffected.
				AppHost.setUp();
			}
		}
	}
}

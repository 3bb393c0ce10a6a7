/*
 * Gives every Robolectric test the same surroundings: one content server per JVM, system proxy
 * properties that route the app's HTTP and HTTPS traffic to it, Wi-Fi as the active network, and
 * mounted external storage. Tests call setUp first, and answerAll and setNetwork then change parts
 * of that state. waitFor and click let replies that arrive on worker threads reach the main looper
 * before a test asserts anything.
 */
package com.sina.auto.autoshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of every run: the content server stand-in, the proxy that sends the app's
 * requests to it, Wi-Fi, a mounted card, and shadows that let the framework's own TabHost and
 * ViewAnimator code run (listed in robolectric.properties).
 */
public final class AppHost {
	/**
	 * Shared by all tests in the JVM. server() holds the class lock while creating it, so only one
	 * instance ever starts.
	 */
	private static ContentServer sServer;

	private AppHost() {
	}

	/** The stand-in, started once for the JVM. */
	public static synchronized ContentServer server() {
		if (sServer == null) {
			try {
				// Port 0 lets the system pick free ports, which port() and tlsPort() then report.
				sServer = ContentServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sServer;
	}

	/** Stand-in, proxies (https with the stand-in's certificate trusted), Wi-Fi and a mounted card, as on a phone at the show. */
	public static void setUp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server().port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HTTPS traffic goes to the server's TLS port, not its plain one.
		System.setProperty("https.proxyPort", String.valueOf(server().tlsPort()));
		// Sockets come from the server's own SSLContext, so HttpsURLConnection accepts its
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(server().sslContext().getSocketFactory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The field isn't public, so the activity thread's system context is pointed at the test
		// application's base context by reflection.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
	}

	/**
	 * Points the app's connections at a server of the test's own, which answers every request
	 * with body once answer is open. The test stops it; the next setUp goes back to the stand-in.
	 */
	public static HttpServer answerAll(String body, CountDownLatch answer) throws IOException {
		HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool gives each request its own thread, so handlers held on the latch don't
		// block one another.
		own.setExecutor(Executors.newCachedThreadPool());
		own.createContext("/", ex -> {
			try {
				// Holding every reply until the test counts the latch down lets it look at the app
				// while a request is still pending. An interrupt just lets the reply go out early.
				answer.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		own.start();
		// Only the HTTP proxy port moves, so HTTPS still reaches the content server.
		System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));
		return own;
	}

	/** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network; any other type becomes a connected network of
		// that kind.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds, while the app's worker threads answer. */
	public static void waitFor(Callable<Boolean> condition) {
		// The fifteen-second limit counts from the call.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs work already posted to the main thread first, so results handed over by
				// worker threads are applied before the check.
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// A short sleep gives the worker threads time before the next pass.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown unchanged so timeouts and failed assertions inside the condition reach
			// JUnit as they are; anything else is wrapped unchecked.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps a dialog's button (AlertDialog.BUTTON_POSITIVE, ...) and lets its handler run. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button's handler may post further work, so the looper is idled before the test looks
		// at the result.
		ShadowLooper.idleMainLooper();
	}

	/** Empty shadows: the framework's own TabHost, TabActivity and ActivityGroup code runs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** Robolectric's ViewAnimator shadow keeps its own child index, which ViewSwitcher.getNextView never sees. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class SandboxPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}
}

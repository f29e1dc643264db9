/*
 * Launches the app through StartTest.launch() and drives MEAndroidBridge the way the page does
 * through CNDFJV. The tests cover the Back/Home lock, timers, the notification, the version, the
 * API call, finishing, and the cleanup when MainActivity is destroyed. Calls back to the page are
 * seen as the shadow WebView's last loaded URL, read after the main looper has run its queued
 * work.
 */
package com.calmero.beautystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calteren.libs.android.core.MEAndroidBridge;
import com.calteren.libs.android.core.cndfWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The page's CNDFJV calls, made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	static MEAndroidBridge bridge() {
		// Takes the object registered under CNDFJV, so the tests call the same instance the page
		// would.
		return (MEAndroidBridge) shadowOf(cndfWebView.webview).getJavascriptInterface("CNDFJV");
	}

	static String lastUrl() {
		// Running the main looper first lets the runnables posted by js_callback and runOnUiThread
		// reach the WebView.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(cndfWebView.webview).getLastLoadedUrl();
	}

	/** Lets a timer tick for a while, then tells whether it called the page in that time. */
	static boolean calledMeanwhile() throws InterruptedException {
		// The first sleep and lastUrl() drain any pending ticks. about:blank then marks the
		// WebView, and any tick in the second 60 ms replaces the mark. With a 10 ms interval, a
		// running timer would tick several times in that window.
		Thread.sleep(60);
		lastUrl();
		cndfWebView.webview.loadUrl("about:blank");
		Thread.sleep(60);
		return !lastUrl().equals("about:blank");
	}

	@Test
	public void backGoesToThePageAndHomeIsSwallowedWhileLocked() {
		MainActivity main = StartTest.launch().get();
		MEAndroidBridge bridge = bridge();
		assertTrue(bridge.getLockState());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// While locked, Back is passed to the page with key code 4 (KEYCODE_BACK) instead of
		// closing the activity.
		assertEquals("javascript:keyevent.onKeyDown('4')", lastUrl());
		// Home is consumed, so dispatchKeyEvent returns true and the activity stays open.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(main.isFinishing());

		bridge.disableLock();
		assertFalse(bridge.getLockState());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// The lock is switched back on, so the static lock state ends as it started.
		bridge.enableLock();
		assertTrue(bridge.getLockState());
	}

	@Test
	public void timerCallsThePageUntilStopped() throws Exception {
		StartTest.launch();
		MEAndroidBridge bridge = bridge();
		bridge.startThread("t1", "onTick", "tick", 10);
		// Same id again: the tick timer is replaced, so only tock may reach the page.
		bridge.startThread("t1", "onTick", "tock", 10);
		Thread.sleep(60);
		assertEquals("javascript:onTick('tock')", lastUrl());

		bridge.stopThread("t1");
		assertFalse(calledMeanwhile());
	}

	@Test
	public void notificationTapOpensNotiClassWhichCallsThePage() {
		StartTest.launch();
		bridge().showNotification("Beauty Studio", "ready");
		NotificationManager manager = (NotificationManager) MEAndroidBridge.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(1234);
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());

		// Builds NotiClass from the intent saved in the notification's PendingIntent, which is
		// what a tap would start.
		NotiClass noti = Robolectric.buildActivity(NotiClass.class, shadowOf(n.contentIntent).getSavedIntent()).create().get();
		// NotiClass calls window.temp with empty data through the bridge, removes the notification
		// and finishes.
		assertEquals("javascript:window.temp('')", lastUrl());
		assertEquals(0, shadowOf(manager).size());
		assertTrue(noti.isFinishing());

		// A tap after the process was started again without MainActivity, so without mb.
		MainActivity.mb = null;
		// Without a bridge it still finishes and does not touch the page.
		assertTrue(Robolectric.buildActivity(NotiClass.class).create().get().isFinishing());
	}

	@Test
	public void versionApiCallAndFinish() throws Exception {
		MainActivity main = StartTest.launch().get();
		MEAndroidBridge bridge = bridge();
		// 1.0 is the versionName in the app's manifest.
		assertEquals("1.0", bridge.getVersion());

		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system pick a free port. The handler replies with no body, then records
		// the method and URI.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		});
		server.start();
		try {
			bridge.call_api("http://127.0.0.1:" + server.getAddress().getPort() + "/api?mode=ping");
			// call_api runs on its own thread, so the test waits up to 10 seconds for the request
			// to arrive.
			assertEquals("GET /api?mode=ping", requests.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}

		bridge.appFinish();
		assertTrue(main.isFinishing());
	}

	@Test
	public void closingStopsTimersDismissesTheDialogAndClearsTheCache() throws Exception {
		ActivityController<MainActivity> controller = StartTest.launch();
		WebView web = cndfWebView.webview;
		bridge().startThread("t2", "onTick", "tick", 10);
		// Shows an alert through the page's chrome client, giving the activity a dialog that
		// destroying it must dismiss.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "hello", null);
		File cached = new File(controller.get().getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());

		// Destroying MainActivity has to delete the cache file, dismiss the alert and stop timer
		// t2. The three asserts below check each of these.
		controller.destroy();
		assertFalse(cached.exists());
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(calledMeanwhile());
	}
}

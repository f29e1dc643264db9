/*
 * Starts MainActivity with the launcher intent from the manifest and checks the result. The page
 * loads from the assets with the CNDFJV bridge attached, and MainActivity.mb is that same bridge.
 * The photo folder holds .nomedia, the splash shows a logo and finishes after one second, and Back
 * starts out locked. launch() is also used by the other test classes to start the app the same
 * way.
 */
package com.calmero.beautystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calteren.libs.android.core.BFilters;
import com.calteren.libs.android.core.MEAndroidBridge;
import com.calteren.libs.android.core.cndfWebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as its launcher starts it. `mvn -q test -Dtest=StartTest` prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the manifest's launcher activity with the launcher's intent. */
	static ActivityController<MainActivity> launch() {
		// On a device the external storage, BFilters.dir's parent, is always there.
		new File(BFilters.dir).getParentFile().mkdirs();
		// Asks the package manager for the launcher intent, so the activity comes from the
		// manifest and not from the test.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calmero.beautystudio");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, as a real launch does.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	@Test
	public void startsThePageWithTheBridgeAndTheSplash() throws Exception {
		MainActivity main = launch().get();
		WebView web = cndfWebView.webview;

		String url = shadowOf(web).getLastLoadedUrl();
		Object bridge = shadowOf(web).getJavascriptInterface("CNDFJV");
		System.out.println("started: " + main.getComponentName().flattenToShortString());
		System.out.println("loaded: " + url);
		System.out.println("CNDFJV: " + bridge);
		assertEquals("file:///android_asset/index.html", url);
		assertTrue(Arrays.asList(main.getAssets().list("")).contains("index.html"));
		assertTrue(bridge instanceof MEAndroidBridge);
		// The bridge the page sees has to be the same object MainActivity keeps in mb.
		assertSame(MainActivity.mb, bridge);

		File dir = new File(BFilters.dir);
		System.out.println("photo folder: " + dir + " holds " + String.join(", ", dir.list()));
		// .nomedia keeps the media scanner from listing the app's working photos in the gallery.
		assertTrue(new File(dir, ".nomedia").exists());

		// Launching MainActivity also starts SplashActivity.
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// The splash's only view is its logo, the first child of the content frame.
		ImageView logo = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("splash: " + logo + " showing " + logo.getDrawable());
		assertNotNull(logo.getDrawable());
		// After 500 ms the splash is still up. It finishes after a further 500 ms, so one second
		// in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(splash.isFinishing());
		System.out.println("splash finished after one second; Back locked: " + MainActivity.isLock);
		assertTrue(MainActivity.isLock);
	}
}

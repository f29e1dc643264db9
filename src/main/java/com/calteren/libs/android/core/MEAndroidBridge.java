/*
 * Gives a WebView page native calls: reading the app version, finishing the activity, firing a GET
 * request, switching MainActivity's lock, running repeating timers, posting a notification,
 * picking or capturing a photo, and applying a named BFilters filter. Answers go back to the page
 * as javascript: URLs that nt_js_callback loads. Timers are cThread objects kept by id in threads.
 * close() stops all of them and dismisses the dialog recorded through setCurrentDialog. The
 * activity sits in a static field that every bridge and outside class shares.
 */
package com.calteren.libs.android.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calmero.beautystudio.MainActivity;
import com.calmero.beautystudio.NotiClass;
import com.calmero.beautystudio.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The page's CNDFJV object. Java calls the page back with nt_js_callback on the UI thread and
 * js_callback from any other thread.
 */
public class MEAndroidBridge {

	/**
	 * Shared by all instances and replaced by each new bridge, so it always holds the activity of
	 * the bridge built last.
	 */
	public static Activity activity = null;
	WebView webview;
	Dialog currentDialog = null;
	/**
	 * Running timers by id; stopping one sets its isStop to 1 and drops it from here.
	 */
	HashMap<String, cThread> threads = new HashMap<String, cThread>();

	public MEAndroidBridge(Activity activity, WebView webview)
	{
		MEAndroidBridge.activity = activity;
		this.webview = webview;
	}

	public void nt_js_callback(String func, String data)
	{
		// Example: func onTick and data tock give javascript:onTick('tock'). data goes between the
		// quotes as is. Loading a URL has to happen on the UI thread.
		this.webview.loadUrl("javascript:"+func+"('"+data+"')");
	}

	public void js_callback(final String func, final String data)
	{
		// Posts the call and returns at once, so the page is called later, when the UI thread runs
		// the runnable.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				nt_js_callback(func, data);
			}
		});
	}

	public void setCurrentDialog(Dialog dialog)
	{
		this.currentDialog = dialog;
	}

	public void close()
	{
		// Every timer is flagged before the map is cleared, so none of them is left running
		// without an entry that could stop it.
		for(cThread t : this.threads.values()) t.isStop = 1;
		this.threads.clear();
		if(this.currentDialog != null) this.currentDialog.dismiss();
	}

	@JavascriptInterface
	public String getVersion()
	{
		try {
			// Gives the manifest's versionName, and "" when the package cannot be found.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	@JavascriptInterface
	public void appFinish()
	{
		activity.finish();
	}

	@JavascriptInterface
	public void call_api(final String url)
	{
		// Each call gets its own thread. Only the response code is printed, no body is read, and
		// nothing is reported to the page, even on failure.
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					System.out.println("call_api "+url+" : "+conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The lock calls cast the activity to MainActivity, so they work only when the bridge was
	 * built with that activity.
	 */
	@JavascriptInterface
	public void enableLock()
	{
		((MainActivity) activity).enableLock();
	}

	@JavascriptInterface
	public void disableLock()
	{
		((MainActivity) activity).disableLock();
	}

	@JavascriptInterface
	public boolean getLockState()
	{
		return ((MainActivity) activity).getLockState();
	}

	// A timer started again under its id replaces the running one.
	@JavascriptInterface
	public void startThread(String threadId, String func, String data, int interval)
	{
		// Stopping first makes a second start under the same id replace the first timer. Otherwise
		// the first would keep running with no map entry left to stop it.
		stopThread(threadId);
		cThread t = new cThread(this, threadId, func, data, interval);
		this.threads.put(threadId, t);
		new Thread(t).start();
	}

	@JavascriptInterface
	public void stopThread(String threadId)
	{
		// An unknown or already stopped id makes remove return null, so extra stop calls do
		// nothing.
		cThread t = this.threads.remove(threadId);
		if(t != null) t.isStop = 1;
	}

	@JavascriptInterface
	public void showNotification(String title, String message)
	{
		// A tap opens NotiClass. The notification id is always 1234, so a new notification
		// replaces the one before it.
		PendingIntent pi = PendingIntent.getActivity(activity, 0, new Intent(activity, NotiClass.class), 0);
		Notification n = new Notification.Builder(activity)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(pi)
			.build();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1234, n);
	}

	// MainActivity.onActivityResult reads the callback's name from its own intent.
	@JavascriptInterface
	public void getAlbum(String jscallback)
	{
		// A second pick before the first result arrives overwrites this name, so only the latest
		// callback is answered.
		activity.getIntent().putExtra("jscallback", jscallback);
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), MainActivity.ALBUM);
	}

	@JavascriptInterface
	public void getCamera(String jscallback)
	{
		activity.getIntent().putExtra("jscallback", jscallback);
		// The camera writes to one fixed file, and each capture overwrites the last one. mkdirs
		// makes sure the tmp folder exists before the camera app writes to it.
		File photo = new File("/sdcard/tmp/photo.tmp");
		photo.getParentFile().mkdirs();
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		activity.startActivityForResult(i, MainActivity.CAMERA_CAPTURE);
	}

	// WebView calls must come from the UI thread, so the filter runs there.
	@JavascriptInterface
	public void setFilter(final String filter, final String value, final String jscallback)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Every filter starts from mainBitmap, not from the last result, so filters do not
				// stack.
				Bitmap src = BFilters.mainBitmap;
				// The int filters truncate the parsed value, so "40.9" becomes 40. A value that is
				// not a number throws NumberFormatException. An unknown name matches no case, so
				// the previous resultBitmap is written out again.
				switch(filter)
				{
					case "Facetone":			BFilters.resultBitmap = BFilters.Facetone(src, (int) Float.parseFloat(value)); break;
					case "FaceRetouch":			BFilters.resultBitmap = BFilters.FaceRetouch(src, (int) Float.parseFloat(value)); break;
					case "RetroFilter":			BFilters.resultBitmap = BFilters.RetroFilter(src, (int) Float.parseFloat(value)); break;
					case "VignetteFilter":		BFilters.resultBitmap = BFilters.VignetteFilter(src); break;
					case "SaturationFilter":	BFilters.resultBitmap = BFilters.SaturationFilter(src, Float.parseFloat(value)); break;
					case "ContrastFilter":		BFilters.resultBitmap = BFilters.ContrastFilter(src, Float.parseFloat(value)); break;
					case "setMiniatureFilter":	BFilters.resultBitmap = BFilters.setMiniatureFilter(src); break;
					case "setAutoContrast":		BFilters.resultBitmap = BFilters.setAutoContrast(src, Float.parseFloat(value)); break;
					case "FisheyeFilter":		BFilters.resultBitmap = BFilters.FisheyeFilter(src); break;
					case "Halftone":			BFilters.resultBitmap = BFilters.Halftone(src); break;
				}
				// "-1" when after.png could not be written, as MainActivity reports a pick without a photo.
				nt_js_callback(jscallback, BFilters.makeImageFilter() ? BFilters.dir+"/"+BFilters.after_file : "-1");
			}
		});
	}
}

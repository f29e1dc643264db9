/*
 * Tests that a photo from the album or the camera becomes before.png and mainBitmap, and that each
 * filter named in setFilter writes a changed after.png. The gallery is faked with a media store
 * row backed by in-memory JPEG bytes. The camera is faked by writing the JPEG to the fixed capture
 * path, with an EXIF orientation, before the result is delivered. Answers are read from the
 * javascript: URL the bridge loads last.
 */
package com.calmero.beautystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calteren.libs.android.core.BFilters;
import com.calteren.libs.android.core.MEAndroidBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A photo picked from the album or the camera, then each filter applied to it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** A JPEG of 64x48 with stripes, a gradient and fine noise, as a camera would give. */
	static byte[] photo() {
		// Example at x=8, y=1: band (8/8)%2=1 adds 120, y*2 adds 2 and (56+13)%9 adds 6, so v=128.
		// Red is 128, green 200-64=136 and blue 24. v stays at or below 222, so no channel leaves
		// 0 to 255.
		int[] pixels = new int[64*48];
		for (int i = 0; i < pixels.length; i++) {
			int x = i % 64, y = i / 64;
			int v = (x / 8 % 2) * 120 + y * 2 + (x * 7 + y * 13) % 9;
			pixels[i] = 0xff000000 | v << 16 | (200 - v / 2) << 8 | (x * 3);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Saved at JPEG quality 95, so decoding later gives slightly different pixels but the same
		// 64x48 size.
		Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** The page's callback as the bridge called it: javascript:func('data'). */
	static String callback(String func) {
		String url = BridgeTest.lastUrl();
		assertTrue(url, url.startsWith("javascript:" + func + "('") && url.endsWith("')"));
		// 13 is the length of "javascript:" plus "('". For onPicture the data starts at index 22,
		// and the trailing "')" is cut off.
		return url.substring(func.length() + 13, url.length() - 2);
	}

	static void pickFromAlbum() throws Exception {
		MainActivity main = StartTest.launch().get();
		BridgeTest.bridge().getAlbum("onPicture");
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// 5 is MainActivity.ALBUM, the request code getAlbum uses.
		assertEquals(5, pick.requestCode);

		// The gallery: a row in the media store and the photo's bytes behind its content URI.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// The album result takes its rotation from this column, which is why rotate is expected to
		// be 90.
		row.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		byte[] jpeg = photo();
		// The supplier makes a fresh stream on every open, so the picked photo can be read more
		// than once.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void albumPhotoBecomesBeforePng() throws Exception {
		pickFromAlbum();
		JSONObject json = new JSONObject(callback("onPicture"));
		assertEquals(64, json.getInt("width"));
		assertEquals(48, json.getInt("height"));
		assertEquals(90, json.getInt("rotate"));
		// An album pick reports an empty file and gives the PNG as before_file.
		assertEquals("", json.getString("file"));
		assertEquals(BFilters.dir + "/before.png", json.getString("before_file"));
		assertEquals(64, BitmapFactory.decodeStream(new FileInputStream(BFilters.dir + "/before.png")).getWidth());
		assertEquals(48, BFilters.mainBitmap.getHeight());
	}

	/**
	 * The device's media scanner. For an app that targets SDK 22, the framework asks it to turn the
	 * camera's file URI into a content URI; this one gives the file URI back.
	 */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Gives back a file URI for the path it is asked about, which is all the capture result
		 * needs.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining provider methods are unused stubs.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cameraPhotoBecomesBeforePngWithItsRotation() throws Exception {
		MainActivity main = StartTest.launch().get();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		BridgeTest.bridge().getCamera("onPicture");
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/tmp/photo.tmp")), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// 6 is MainActivity.CAMERA_CAPTURE.
		assertEquals(6, capture.requestCode);

		try (FileOutputStream out = new FileOutputStream("/sdcard/tmp/photo.tmp")) {
			out.write(photo());
		}
		ExifInterface exif = new ExifInterface("/sdcard/tmp/photo.tmp");
		// ROTATE_270 is what ImageClass.GetExifOrientation turns into 270.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
		exif.saveAttributes();
		// A camera result carries no data intent, so the photo must be read from the fixed capture
		// path.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

		JSONObject json = new JSONObject(callback("onPicture"));
		assertEquals(270, json.getInt("rotate"));
		assertEquals(64, json.getInt("width"));
		assertTrue(new File(BFilters.dir, "before.png").exists());
	}

	@Test
	public void cancelledPickCallsBackMinusOne() throws Exception {
		MainActivity main = StartTest.launch().get();
		BridgeTest.bridge().getAlbum("onPicture");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick reports "-1" as its file.
		assertEquals("-1", new JSONObject(callback("onPicture")).getString("file"));
	}

	/** Whether this process still holds the file open, as /proc/self/fd lists it. */
	static boolean heldOpen(File file) throws Exception {
		// Each /proc/self/fd entry is a link to an open file, and the canonical path resolves it.
		// This needs a Linux /proc.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
		return false;
	}

	@Test
	public void eachFilterWritesAfterPng() throws Exception {
		pickFromAlbum();
		MEAndroidBridge bridge = BridgeTest.bridge();
		int[] before = new int[64*48];
		// Read once, since every filter starts from mainBitmap and each after.png is compared with
		// this same photo.
		BFilters.mainBitmap.getPixels(before, 0, 64, 0, 0, 64, 48);
		// Values go as strings, as the page sends them. "0" stands for the filters that read no
		// value.
		String[][] filters = { { "Facetone", "40" }, { "FaceRetouch", "30" }, { "RetroFilter", "20" }, { "VignetteFilter", "0" },
				{ "SaturationFilter", "0.2" }, { "ContrastFilter", "2" }, { "setMiniatureFilter", "0" },
				{ "setAutoContrast", "0.5" }, { "FisheyeFilter", "0" }, { "Halftone", "0" } };
		File after = new File(BFilters.dir, "after.png");
		for (String[] filter : filters) {
			// Deleting first means an after.png left by the previous filter cannot pass this
			// round.
			after.delete();
			bridge.setFilter(filter[0], filter[1], "onFilter");
			assertEquals(after.getPath(), callback("onFilter"));
			// By the time the callback arrives, after.png must be closed.
			assertFalse(heldOpen(after));
			int[] pixels = new int[64*48];
			BitmapFactory.decodeStream(new FileInputStream(after)).getPixels(pixels, 0, 64, 0, 0, 64, 48);
			// Every filter has to change at least one pixel of the photo.
			assertFalse(filter[0] + " left the photo as it was", Arrays.equals(before, pixels));
		}
	}
}

/*
 * Checks the pixel rules that the filters rely on. These are SmartBlur's threshold blur in two
 * passes, ImageFilter's tilt-shift band and contrast stretch, and ImageMath's mod and smoothStep
 * at their edges. All inputs are small packed ARGB arrays with expected values worked out by hand.
 */
package com.calteren.libs.android.core;

import static org.junit.Assert.*;

import com.teamwaffle.image.ImageMath;
import com.teamwaffle.image.Kernel;
import com.teamwaffle.image.SmartBlur;

import org.junit.Test;

/** The pixel rules that FaceRetouch, ContrastFilter, setMiniatureFilter and Halftone rest on. */
public class ImageRulesTest {

	static int grey(int v) {
		// Opaque grey with all three channels set to v.
		return 0xff000000 | v << 16 | v << 8 | v;
	}

	@Test
	public void thresholdBlurSmoothsSmallStepsKeepsEdgesAndRestoresTheLayout() {
		// 6x2: rows of 100 and of 110, then an edge up to 250 in both; only the column pass can
		// bring the two rows together
		int[] in = new int[12], out = new int[12];
		// Example: i=2 is 100, i=8 is 110, and i=4 or i=11 is 250.
		for (int i = 0; i < 12; i++) in[i] = grey(i % 6 >= 4 ? 250 : i < 6 ? 100 : 110);
		Kernel kernel = SmartBlur.makeKernel(2);
		SmartBlur.thresholdBlur(kernel, in, out, 6, 2, true, 20);
		// The second call reads out as 2 wide and 6 tall, so the first pass writes its output
		// turned on its side. Blurring that again handles the columns and puts the picture back in
		// its 6x2 shape in in.
		SmartBlur.thresholdBlur(kernel, out, in, 2, 6, true, 20);

		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 4; x++) {
				int v = in[y*6 + x] & 0xff;
				// The 10-step between the rows is below the threshold of 20, so it is smoothed.
				// The 140-step up to 250 is above it, so that edge is kept.
				assertTrue("smoothed " + v, v > 100 && v < 110);
				assertEquals(0xff, in[y*6 + x] >>> 24);
			}
			assertEquals(grey(250), in[y*6 + 4]);
			assertEquals(grey(250), in[y*6 + 5]);
		}
	}

	@Test
	public void miniatureKeepsTheMiddleSharpAndBlursTheEdges() {
		// 8x9 of black and white columns
		int[] pixels = new int[72];
		// Width 8 is even, so i%2 gives whole columns: black in even columns and white in odd
		// ones.
		for (int i = 0; i < 72; i++) pixels[i] = grey(i % 2 * 255);
		int[] original = pixels.clone();
		ImageFilter.miniatureFilter2(pixels, 8, 9, 2);

		for (int x = 0; x < 8; x++) {
			// Row 4 of 9 gets radius 0 and is left exactly as it was. Rows 0 and 8 get radius 2,
			// which mixes black and white.
			assertEquals(original[4*8 + x], pixels[4*8 + x]);
			int top = pixels[x] & 0xff, bottom = pixels[8*8 + x] & 0xff;
			assertTrue(top > 0 && top < 255 && bottom > 0 && bottom < 255);
		}
	}

	@Test
	public void contrastPushesChannelsApartClampsAndKeepsAlpha() {
		int[] pixels = { 0x80000000 | 100 << 16 | 200 << 8 | 250, grey(128) };
		// With value 50: 100 becomes 86, 200 becomes 236 and 250 is clamped to 255. Alpha 0x80 and
		// a grey of 128 stay as they were.
		ImageFilter.contrast(pixels, 2, 1, 50);
		assertEquals(0x80000000 | 86 << 16 | 236 << 8 | 255, pixels[0]);
		assertEquals(grey(128), pixels[1]);
	}

	@Test
	public void modAndSmoothStepAtTheirBoundaries() {
		// mod always gives a result in [0, 4) here, even for -1.
		assertEquals(3f, ImageMath.mod(-1f, 4f), 0f);
		assertEquals(1f, ImageMath.mod(5f, 4f), 0f);
		assertEquals(0f, ImageMath.mod(8f, 4f), 0f);
		// smoothStep is 0 at or below the lower edge, 0.5 halfway and 1 at the upper edge.
		assertEquals(0f, ImageMath.smoothStep(1f, 2f, 0.5f), 0f);
		assertEquals(0.5f, ImageMath.smoothStep(1f, 2f, 1.5f), 1e-6f);
		assertEquals(1f, ImageMath.smoothStep(1f, 2f, 2f), 0f);
	}
}

/*
 * In-place filters over packed ARGB ints in row-major order, where pixel (x, y) sits at y*width +
 * x. Each filter writes its result back into the array it was given.
 */
package com.calteren.libs.android.core;

import com.teamwaffle.image.ImageMath;

public class ImageFilter {

	// Tilt-shift: a sharp band across the middle; each other row is box-blurred with a radius that
	// grows with its distance from the middle, up to radius at the top and bottom rows.
	public static void miniatureFilter2(int[] pixels, int width, int height, int radius)
	{
		// The blur reads only from this copy, so rows already written never feed into their
		// neighbours' averages.
		int[] src = pixels.clone();
		for(int y = 0; y < height; y++)
		{
			// Example with height 9 and radius 2: y=4 gives |9-9|=0 so r=0 and the row stays
			// sharp, y=0 gives round(2*8/9)=2, and y=8 gives 2 as well.
			int r = Math.round(radius * Math.abs(2*y + 1 - height) / (float)height);
			if(r == 0) continue;
			for(int x = 0; x < width; x++)
			{
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for(int dy = -r; dy <= r; dy++)
				{
					for(int dx = -r; dx <= r; dx++)
					{
						// Clamping repeats the edge pixels for positions outside the image, so
						// every window holds exactly (2r+1)^2 samples and n never ends up 0.
						int p = src[ImageMath.clamp(y+dy, 0, height-1)*width + ImageMath.clamp(x+dx, 0, width-1)];
						// Unsigned shift, so an alpha of 0x80 or above adds a value from 128 to
						// 255 instead of a negative one.
						a += p >>> 24;
						red += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
						n++;
					}
				}
				pixels[y*width + x] = (a/n) << 24 | (red/n) << 16 | (g/n) << 8 | (b/n);
			}
		}
	}

	// Pushes each colour channel away from mid-grey by value percent; alpha is kept.
	public static void contrast(int[] pixels, int width, int height, int value)
	{
		// Touches only the first width*height entries, so the array must be at least that long.
		for(int i = 0; i < width*height; i++)
		{
			int p = pixels[i];
			int out = p & 0xff000000;
			for(int shift = 0; shift < 24; shift += 8)
			{
				int c = (p >> shift) & 0xff;
				// Example with value 50: channel 100 becomes 128 + (-28)*150/100 = 86, and 250
				// becomes 311, which is clamped to 255. A value of -100 turns every channel into
				// 128.
				out |= ImageMath.clamp(128 + (c - 128) * (100 + value) / 100, 0, 255) << shift;
			}
			pixels[i] = out;
		}
	}
}

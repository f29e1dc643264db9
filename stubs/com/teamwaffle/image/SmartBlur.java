/*
 * Stand-in for the outside com.teamwaffle.image library, which no registry serves: only the
 * members that BFilters calls, written from those callers.
 */
package com.teamwaffle.image;

public class SmartBlur {

	// A normalised Gaussian row of 2*ceil(radius)+1 weights.
	public static Kernel makeKernel(float radius)
	{
		int r = (int)Math.ceil(radius);
		float sigma = radius / 3;
		float[] weights = new float[2*r + 1];
		float total = 0;
		for(int i = -r; i <= r; i++)
		{
			weights[i + r] = (float)Math.exp(-i*i / (2*sigma*sigma));
			total += weights[i + r];
		}
		for(int i = 0; i < weights.length; i++) weights[i] /= total;
		return new Kernel(weights);
	}

	// Blurs each row, averaging into a channel only the neighbours whose value lies within
	// threshold of the centre's (alpha too when alpha is true), and writes the result transposed,
	// so that a second call with width and height swapped blurs the columns and restores the layout.
	public static void thresholdBlur(Kernel kernel, int[] in, int[] out, int width, int height, boolean alpha, int threshold)
	{
		float[] w = kernel.weights;
		int r = w.length / 2;
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				int centre = in[y*width + x];
				int result = 0;
				for(int shift = 0; shift < 32; shift += 8)
				{
					int c = (centre >> shift) & 0xff;
					if(shift == 24 && !alpha)
					{
						result |= c << 24;
						continue;
					}
					float sum = 0, weight = 0;
					for(int k = Math.max(-r, -x); k <= r && x + k < width; k++)
					{
						int v = (in[y*width + x + k] >> shift) & 0xff;
						if(Math.abs(v - c) <= threshold)
						{
							sum += w[k + r] * v;
							weight += w[k + r];
						}
					}
					result |= ImageMath.clamp(Math.round(sum / weight), 0, 255) << shift;
				}
				out[x*height + y] = result;
			}
		}
	}
}

/*
 * Stand-in for the outside com.teamwaffle.image library, which no registry serves: only the
 * members that BFilters calls, written from those callers.
 */
package com.teamwaffle.image;

public class ImageMath {

	// a modulo b, never negative for b > 0
	public static float mod(float a, float b)
	{
		float m = a % b;
		return m < 0 ? m + b : m;
	}

	public static int clamp(int x, int a, int b)
	{
		return x < a ? a : x > b ? b : x;
	}

	// 0 below a, 1 from b, a smooth Hermite curve between
	public static float smoothStep(float a, float b, float x)
	{
		if(x < a) return 0;
		if(x >= b) return 1;
		x = (x - a) / (b - a);
		return x * x * (3 - 2 * x);
	}
}

/*
 * Stand-in for the outside com.teamwaffle.image library, which no registry serves: the blur
 * weights that SmartBlur.makeKernel makes and SmartBlur.thresholdBlur reads.
 */
package com.teamwaffle.image;

public class Kernel {

	final float[] weights;

	Kernel(float[] weights)
	{
		this.weights = weights;
	}
}

/*
 * Reads a photo file's EXIF orientation tag and turns it into a clockwise rotation in degrees.
 */
package com.calteren.libs.android.core;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageClass {

	// The photo's EXIF orientation in degrees: 0, 90, 180 or 270.
	public static int GetExifOrientation(String path)
	{
		// A missing tag defaults to ORIENTATION_NORMAL, and mirrored or transposed values match no
		// case, so both give 0, as does an unreadable file.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:	degree = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180:	degree = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270:	degree = 270; break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}

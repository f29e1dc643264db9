/*
 * Holds shared image state and a set of static filters. Each filter takes a source bitmap and
 * returns a new ARGB_8888 bitmap of the same size, leaving the source untouched. Some filters draw
 * the source through a Paint with a ColorMatrix. Others read the pixels into int arrays, change
 * them with SmartBlur, ImageFilter or per-pixel math, and write them back, and the fisheye warps
 * the source over a mesh. makeImageFilter writes whatever is in resultBitmap to after.png under
 * dir, so callers store a filter's output there before calling it.
 */
package com.calteren.libs.android.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.FloatMath;

import com.calmero.beautystudio.R;
import com.teamwaffle.image.ImageMath;
import com.teamwaffle.image.Kernel;
import com.teamwaffle.image.SmartBlur;

import java.io.FileOutputStream;
import java.io.IOException;

public class BFilters {

	public static final String nomedia			= ".nomedia";
	public static final String before_file			= "before.png";
	public static final String after_file			= "after.png";

	public static Bitmap	mainBitmap	= null;

	/**
	 * Resolved once when the class loads; makeImageFilter writes into this folder but never
	 * creates it.
	 */
	public static final String dir				= Environment.getExternalStorageDirectory().getAbsolutePath()+"/beautystudio";
	public static Uri		orgUri		= null;

	/**
	 * Input to makeImageFilter, so it must be non-null before that method is called.
	 */
	public static Bitmap resultBitmap = null;
	
	//Save result bitmap as after.png; false when it could not be written
	public static boolean makeImageFilter()
	{

    	// Uses the static web view, so makeWebviewWithUrl must have run first; the cache is
    	// cleared before the file is written.
    	cndfWebView.webview.clearCache(true);
        try {
    		// A missing directory or unwritable storage throws here and the method returns false;
    		// PNG is lossless, so the quality argument of 100 has no effect.
    		FileOutputStream out = new FileOutputStream(dir+"/"+BFilters.after_file);
    		resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    		out.close();
    		return true;
        } catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
	}

	//Facetone adjust
	public static Bitmap Facetone(Bitmap src,int value)
	{
		// Draws src once through a brightness matrix that adds value to each of R, G and B: 30
		// turns (100, 150, 240) into (130, 180, 255) once the matrix output is clamped, and
		// negative values darken.
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint pnt = new Paint();
		Canvas cvs = new Canvas(dst);

		ColorMatrix cmx = new ColorMatrix();
		System.out.println("LOG brighetness value : "+ value );
		setBrightness(cmx, value);
		pnt.setColorFilter(new ColorMatrixColorFilter(cmx));
		pnt.setDither(true);
		pnt.setFilterBitmap(true);
		cvs.drawBitmap(src, 0, 0, pnt);
		System.out.println("Filter adapted : brightness");
		return dst;
	}

	/**
	 * Identity matrix with brightness in the offset column of the three color rows, so alpha
	 * passes unchanged; it replaces whatever cm held before.
	 */
	private static final void setBrightness(ColorMatrix cm, float brightness){
        cm.set(new float[]{
            1.0f, 0.0f, 0.0f, 0.0f, brightness,
            0.0f, 1.0f, 0.0f, 0.0f, brightness,
            0.0f, 0.0f, 1.0f, 0.0f, brightness,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        });
    }


	//Face retouch(Clear, Soft, Clean etc)
	public static Bitmap FaceRetouch(Bitmap src, int value){

		System.out.println("************** executed : "+ value);
		// value goes straight to SmartBlur as its threshold, with the radius fixed at 5.
		float hRadius = 5.0f;
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		System.out.println("Width : "+ width + ", Height : " + height);
		System.out.println("manualSampleCode : " + width +"  /  "+height);
		int[] inPixels = new int[width*height];
		int[] outPixels = new int[width*height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);


  		Kernel kernel = SmartBlur.makeKernel(hRadius);
  		// Two passes, with width and height swapped in the second: the first writes outPixels, and
  		// the second reads them and writes back into inPixels, which is what ends up in dst.
  		SmartBlur.thresholdBlur(kernel, inPixels, outPixels, width, height, true, value);
  		SmartBlur.thresholdBlur(kernel, outPixels, inPixels, height, width, true, value);

		dst.setPixels(inPixels, 0, width, 0, 0, width, height);
		System.out.println("Filter adapted : contrast");
		System.out.println("value"+value);
		return dst;
	}

	//Retro filter
	public static Bitmap RetroFilter(Bitmap img, int depth)
	{
		Bitmap dst = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
    	int width = img.getWidth();
        int height = img.getHeight();

        int pixels[] = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        final int MAX_VALUE = 255;
        final double AVG_RATIO = 0.3;

        // Worked pixel with depth 10: (200, 100, 50) gives R = 200+40-3 = 237, G = 97 and B = 10,
        // and the depth step then takes B to 0.
        for(int i=0; i<pixels.length; i++) {
            // Alpha is kept in its top-byte position, so it is OR-ed back below without a shift.
            int A = pixels[i] & 0xff000000;
            int R = (pixels[i] & 0x00ff0000) >> 16;
            int G = (pixels[i] & 0x0000ff00) >> 8;
            int B = (pixels[i] & 0x000000ff);

            int avg = (int)((R+G+B) * AVG_RATIO);

            R += 40;
            B -= 40;
            R -= 3;
            G -= 3;

            if(R>MAX_VALUE) R=MAX_VALUE;
            if(G>MAX_VALUE) G=MAX_VALUE;
            if(B>MAX_VALUE) B=MAX_VALUE;

            if(R<0) R=0;
            if(G<0) G=0;
            if(B<0) B=0;

            // Depth is applied after the first clamp, so it has its own clamp into 0..255.
            B -= depth;
            if(B < 0) B = 0;
            if(B > 255) B = 255;

            pixels[i] = A | (R<<16) | (G<<8) | (B);
        }

        dst.setPixels(pixels, 0, width, 0, 0, width, height);
		return dst;
	}

	//Vignette
	public static Bitmap VignetteFilter(Bitmap src){
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		// Needs MEAndroidBridge.activity to be set; the overlay is decoded fresh on every call and
		// recycled once drawn.
		Bitmap overlayImage = BitmapFactory.decodeResource(MEAndroidBridge.activity.getResources(), R.drawable.studio_filter_vignette_overlay_medium);

		Paint pnt = new Paint();
		Canvas cvs = new Canvas(dst);

		pnt.setDither(true);
		pnt.setFilterBitmap(true);
		cvs.drawBitmap(src, 0, 0, pnt);

  	    // Stretches the overlay to the output on each axis separately: a 500-pixel-wide overlay
  	    // over a 1000-pixel-wide photo gives sx = 2, so the overlay's aspect ratio is not kept.
  	    float sx = (float)dst.getWidth()/overlayImage.getWidth();
  	    float sy = (float)dst.getHeight()/overlayImage.getHeight();
  	    Matrix matrix = new Matrix();
	    matrix.setScale(sx,sy);

  	    cvs.drawBitmap(overlayImage, matrix, pnt);
		if(overlayImage != null)overlayImage.recycle();

		return dst;
	}

	//Saturation
	public static Bitmap SaturationFilter(Bitmap src, float value){
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint pnt = new Paint();
		Canvas cvs = new Canvas(dst);

		ColorMatrix saturation = new ColorMatrix();
		// 0 gives grayscale, 1 leaves colors unchanged, and values above 1 push colors further
		// apart.
		saturation.setSaturation(value);
		pnt.setColorFilter(new ColorMatrixColorFilter(saturation));
		pnt.setDither(true);
		pnt.setFilterBitmap(true);
		cvs.drawBitmap(src, 0, 0, pnt);

		return dst;
	}

	//Contrast
	public static Bitmap ContrastFilter(Bitmap src, float value){

		float hRadius = 5.0f;
		int	interval = 20;
		// value picks only the SmartBlur threshold: 1 gives 8, 2 gives 13, 3 gives 18, and
		// anything else keeps 20; the radius is 5 in every case.
		if(value == 1){
			hRadius = 5.0f;
			interval = 8;
			System.out.println("Contrast value : 1");
		} else if(value == 2){
			hRadius = 5.0f;
			interval = 13;
			System.out.println("Contrast value : 2");
		} else if(value == 3){
			hRadius = 5.0f;
			interval = 18;
			System.out.println("Contrast value : 3");
		}

		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		System.out.println("Width : "+ width + ", Height : " + height);
		System.out.println("manualSampleCode : " + width +"  /  "+height);
		int[] inPixels = new int[width*height];
		int[] outPixels = new int[width*height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);


  		Kernel kernel = SmartBlur.makeKernel(hRadius);
  		// Same two-pass arrangement as FaceRetouch, ending in inPixels.
  		SmartBlur.thresholdBlur(kernel, inPixels, outPixels, width, height, true, interval);
  		SmartBlur.thresholdBlur(kernel, outPixels, inPixels, height, width, true, interval);

		dst.setPixels(inPixels, 0, width, 0, 0, width, height);
		System.out.println("Filter adapted : contrast");
		return dst;
	}

	//Miniature
	public static Bitmap setMiniatureFilter(Bitmap src)
	{
		int orgWidth = src.getWidth();
		int orgHeight = src.getHeight();


		int width = src.getWidth();
		int height = src.getHeight();

		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		int[] inPixels = new int[width*height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);

		float kernelHRadius = 2f;

		// Both ImageFilter calls change inPixels in place, first miniatureFilter2 with radius 2
		// and then contrast with 5.
		ImageFilter.miniatureFilter2(inPixels, width, height, (int)(kernelHRadius));
		ImageFilter.contrast(inPixels, width, height,5);
		dst.setPixels(inPixels, 0, width, 0, 0, width, height);

		// Returns a scaled copy at the source's own size.
		return Bitmap.createScaledBitmap(dst, orgWidth, orgHeight, true);
	}

  //Auto contrast
  public static Bitmap setAutoContrast(Bitmap src, float value){
  	Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
  	Paint pnt = new Paint();
  	Canvas cvs = new Canvas(dst);
  	ColorMatrix cmx = new ColorMatrix();

  	setContrast(cmx, value);
  	pnt.setColorFilter(new ColorMatrixColorFilter(cmx));
  	pnt.setDither(true);
  	pnt.setFilterBitmap(true);
  	cvs.drawBitmap(src, 0, 0, pnt);
  	System.out.println("Filter adapted : auto contrast");
  	return dst;
  }

  private static void setContrast(ColorMatrix cm, float contrast){
      // Scales each channel around the middle value 127.5. Contrast 0.5 gives scale 1.5 and
      // translate -63.75, so 127.5 stays put while 200 becomes 236.25. Contrast 0 is the identity,
      // and -1 flattens every channel to 127.5.
      float scale = contrast + 1.0f;
      float translate = (.5f * -scale + .5f) * 255.0f;
      cm.set(new float[] {
          scale, 0, 0, 0, translate,
          0, scale, 0, 0, translate,
          0, 0, scale, 0, translate,
          0, 0, 0, 1, 0});
  }

  //Fisheye filter
  public static Bitmap FisheyeFilter(Bitmap src){

  	Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
  	Paint pnt = new Paint();
  	Canvas cvs = new Canvas(dst);

	float scalar = 1.4f;
	int	 MESH_WIDTH_ = 20;
	int  MESH_HEIGHT_ = 20;
	// A 20 by 20 grid of cells has 21 by 21 vertices; vs stores them row by row as x, y pairs, so
	// vertex (3, 2) starts at index (2*21+3)*2 = 90.
	int  COUNT = (MESH_WIDTH_ + 1) * (MESH_HEIGHT_ + 1);

	float[] vs = new float[COUNT * 2];

	// Build mesh
  	float  width = src.getWidth();
  	float  height = src.getHeight();
	for(int y = 0; y < MESH_HEIGHT_ + 1; y++){
  		for(int x = 0; x < MESH_WIDTH_ + 1; x++){
  			float u = x / (float)MESH_WIDTH_;
  	  		float v = y / (float)MESH_HEIGHT_;
  	  		float cu = u * width;
  	  		float cv = v * height;
	  	    // xcoord and ycoord run from -0.5 to 0.5 across the grid, and r is the distance from
	  	    // the grid center scaled by 1.4.
	  	    float xcoord = (x + -.5f * MESH_WIDTH_)
	                    / MESH_WIDTH_;
	  	    float ycoord = (y + -.5f * MESH_HEIGHT_)
	                    / MESH_HEIGHT_;
	  	    float r = FloatMath.sqrt(xcoord * xcoord + ycoord * ycoord)
	                    * scalar;

  			// Border vertices stay in place
  			if ((x == 0) || (y == 0) || (y == MESH_HEIGHT_) || (x == MESH_WIDTH_)){
	  	    } else if (r < 1.0f) {
	  	        // Vertices inside r 1 move along the line from the image center by f = 1.4 cos r.
	  	        // At (15, 10), r is 0.35 and f about 1.31, so x moves from 0.75 to about 0.83 of
	  	        // the width. At (1, 1), r is about 0.89 and f about 0.88, which pulls the vertex
	  	        // inward.
	  	        float f = (float)Math.cos(r) * scalar;
	  	        cu = (cu - width/2) * f + width/2;
	  	  		cv = (cv - height/2) * f + height/2;
	  	    }

  			vs[(y * (MESH_WIDTH_+1) + x) * 2] = cu;
  			vs[(y * (MESH_WIDTH_+1) + x) * 2 + 1] = cv;
  		}
  	}

  	// Draw bitmap
  	pnt.setDither(true);
  	pnt.setFilterBitmap(true);
  	// drawBitmapMesh maps an evenly spaced grid over src onto the positions in vs, so only the
  	// moved vertices warp the picture.
  	cvs.drawBitmapMesh(src, MESH_WIDTH_, MESH_HEIGHT_, vs, 0, null, 0, pnt);
  	return dst;
  }

  //Halftone
  	private static float dotRadius = 2;
  	/**
  	 * Used in order for the red, green and blue channels, selected by the shift in Halftone.
  	 */
  	private static float cyanScreenAngle = (float)Math.toRadians(108);
  	private static float magentaScreenAngle = (float)Math.toRadians(162);
  	private static float yellowScreenAngle = (float)Math.toRadians(90);

  	public static Bitmap Halftone(Bitmap src) {
  		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		int width = src.getWidth();
		int height = src.getHeight();
		// Cell size of the dot screen: with dotRadius 2 it is about 5.66 pixels, and d, half of
		// it, is about 2.83.
		float scale = 2*dotRadius*1.414f;
		float[] sins = new float[3];
		float[] coss = new float[3];
		float[] angles = {
				cyanScreenAngle,
				magentaScreenAngle,
				yellowScreenAngle
		};
		// Offsets to the cell itself and its four neighbors, scaled to cell size below, so a dot
		// from a neighboring cell can still shade this pixel.
		float[] mx = { 0,-1,+1, 0, 0 };
		float[] my = { 0, 0, 0,-1,+1 };
		int nc = 5;

		for ( int i = 0; i < nc; i++ ) {
			mx[i] *= scale;
			my[i] *= scale;
		}
		for ( int i = 0; i < 3; i++ ) {
			sins[i] = (float)Math.sin(angles[i]);
			coss[i] = (float)Math.cos(angles[i]);
		}
		float d = scale/2;

		int[] outPixels = new int[width];
		int[] inPixels = new int[width*height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; y++) {
			// Start from white, keeping the source alpha
			for (int x = 0, ix = y*width; x < width; x++, ix++)
				outPixels[x] = (inPixels[ix] & 0xff000000) | 0xffffff;
			for (int i = 0; i < 3; i++) {
				int shift = 16-i*8;
				int mask = 0xff<<shift;
				float sin = sins[i];
				float cos = coss[i];
				for (int x = 0; x < width; x++) {
					// Rotates the pixel into this channel's screen, then snaps it to the center of
					// its cell.
					float tx = x*cos + y*sin;
					float ty = -x*sin + y*cos;

					tx = tx - ImageMath.mod( tx-d, scale ) + d;
					ty = ty - ImageMath.mod( ty-d, scale ) + d;

					float f = 1.0f;
					for (int j = 0; j < nc; j++) {
						float ttx = tx + mx[j];
						float tty = ty + my[j];
						float ntx = ttx*cos - tty*sin;
						float nty = ttx*sin + tty*cos;

						int nx = ImageMath.clamp( (int)ntx, 0, width-1 );
						int ny = ImageMath.clamp( (int)nty, 0, height-1 );
						int argb = inPixels[ny*width+nx];
						int nr = (argb>>shift)&0xff;
						// The dot radius grows as the sampled channel darkens: 0 gives l =
						// d*1.414, about 4.0, and 255 gives 0, which means no dot.
						float l = nr / 255.0f;
						l = 1.0f - l*l;
						l *= d*1.414;
						float dx = x-ntx;
						float dy = y-nty;
						float dx2 = dx*dx;
						float dy2 = dy*dy;
						float R = (float)Math.sqrt(dx2 + dy2);
						// f starts at 1 and only falls, so the strongest nearby dot sets the
						// channel value at this pixel.
						f = Math.min(f, 1.0f-ImageMath.smoothStep(R, R+1.0f, l));
					}
					int v = (int)(255*f)<<shift;
					// XOR with ~mask sets every bit outside this channel to 1 and keeps 255*f
					// inside it, so the AND below lowers only this channel and leaves the other
					// channels and alpha alone.
					v = (v ^ ~mask) | 0xff000000;
					outPixels[x] &= v;
				}
			}
			// Rows are written one at a time, which is why outPixels holds only a single row.
			dst.setPixels(outPixels, 0, width, 0, y, width, 1);
		}
		return dst;
	}

}

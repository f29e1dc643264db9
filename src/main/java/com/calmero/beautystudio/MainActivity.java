/*
 * Hosts a web page from the app's assets inside a web view and bridges it to native code through
 * the static bridge mb, which sends results back as named JavaScript callbacks. On start it
 * prepares the shared BFilters working folder, builds the page and shows SplashActivity on top.
 * While the static isLock flag is set, Back is forwarded to the page and Home is swallowed. A
 * gallery pick or camera shot is decoded at reduced size into BFilters bitmaps, saved as
 * before.png, and described to the page as JSON. Leaving the screen closes the bridge and empties
 * the cache folder.
 */
package com.calmero.beautystudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calteren.libs.android.core.BFilters;
import com.calteren.libs.android.core.ImageClass;
import com.calteren.libs.android.core.MEAndroidBridge;
import com.calteren.libs.android.core.cndfWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity 
{	
	/**
	 * Request codes that onActivityResult compares against to pick the image source: ALBUM reads
	 * the URI from the result intent, CAMERA_CAPTURE reads a fixed temporary file.
	 */
	public final static int ALBUM = 5;
	public static final int CAMERA_CAPTURE = 6;
	
	private String START_WEB_URL = "file:///android_asset/index.html";
	
	private int TAKE_CAMERA = 1;
	private int TAKE_GALLERY = 2;
	
	/**
	 * Static so other activities, such as NotiClass, can call into the page; it is null until
	 * onCreate has built the web view.
	 */
	public static MEAndroidBridge mb;
	/**
	 * Static lock flag read by both key handlers; onCreate sets it once the splash is started, and
	 * disableLock clears it.
	 */
	public static boolean isLock = false;
	private Context mainContext;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		// The working folder must exist before before.png and after.png are written into it.
		File dir = new File(BFilters.dir);
		
		if(!dir.exists()) dir.mkdir();
		String[] list = new File(BFilters.dir).list();
		
		for(int j=0; j<list.length; j++)
		{
			System.out.println(list[j]);
		}
		
		// A .nomedia entry in the working folder keeps the gallery from indexing the intermediate
		// images.
		File nomedia = new File(BFilters.dir+"/.nomedia");
		if(!nomedia.exists())
		{
			System.out.println("HERE : "+nomedia);
			nomedia.mkdir();
		}
		
		mainContext = this;		
		
		CookieSyncManager.createInstance(this);
		
		// Window features must be requested before any content is set, so these calls come before
		// the web view is built.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		cndfWebView cw = new cndfWebView(this);
		mb = cw.makeWebviewWithUrl(START_WEB_URL);
		
		System.out.println("log -- "+START_WEB_URL);

		// The splash is launched over this activity, which keeps loading the page underneath.
		startActivity(new Intent(this, SplashActivity.class));
		isLock = true;
	}
	
	/**
	 * 현재 보이는 View 전체에 폰트 설정하기
	 */
	public static final void setAppFont(final ViewGroup mContainer, final Typeface mFont) {    
	    // Walks the view tree depth-first, setting the font on every text view and descending into
	    // nested groups; a null container or font does nothing.
	    if (mContainer == null || mFont == null) return;

	    final int mCount = mContainer.getChildCount();

	    // Loop through all of the children.
	    for (int i = 0; i < mCount; ++i) {
	        final View mChild = mContainer.getChildAt(i);
	        if (mChild instanceof TextView) {
	            // Set the font if it is a TextView.
	            ((TextView) mChild).setTypeface(mFont);
	        }
	        else if (mChild instanceof EditText) {
	        	((EditText) mChild).setTypeface(mFont);
	        }
	        else if (mChild instanceof ViewGroup) {
	            // Recursively attempt another ViewGroup.
	            setAppFont((ViewGroup) mChild, mFont);
	        }
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean eventProcessed;

	    // 잠금 중에는 뒤로 가기 키를 웹 쪽으로 넘긴다
	    if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK && isLock)
	    {
	        // The page receives the key code as a string, for example "4" for Back, and the event
	        // is reported as not handled.
	        mb.nt_js_callback("keyevent.onKeyDown", keyCode+"");
	        eventProcessed=false;
	    }
	    else
	    {
	        eventProcessed= super.onKeyDown(keyCode, event);
	    }

	    return eventProcessed;  
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventProcessed=false;   
	    // 잠금 중에는 홈 키를 막는다
	    if(event.getKeyCode()==KeyEvent.KEYCODE_HOME && isLock) {
	    	System.out.println("\ufffd\uc183\ufffd\uad8e\ufffd\uc609\ufffd\ub8de!!!");
	        eventProcessed=true;
	    }
	    else
	        eventProcessed=super.dispatchKeyEvent(event);
	    return eventProcessed;
	}
	
	/**
	 * Copies the stream into memory in 1 KB chunks until read returns -1; the stream is left open
	 * for the caller.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException 
	{
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	    int bufferSize = 1024;
	    byte[] buffer = new byte[bufferSize];
	    
	    int len = 0;
	    while ((len = inputStream.read(buffer)) != -1) 
	    {
	        byteBuffer.write(buffer, 0, len);
	    }
	    return byteBuffer.toByteArray();
	}
	
	/**
	 * The JavaScript callback name is taken from the extras of the intent that started this
	 * activity, not from the result intent. Every result answers that callback with the same JSON
	 * keys.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 캐시 지우기 
		cndfWebView.webview.clearCache(true);
		System.err.println(" ---- requestCode:"+requestCode+" , resultCode:"+resultCode+", data : "+data);
		
		 
		 switch(resultCode)
		 {
			 // Cancel and every other result go to default.
			 case RESULT_OK:
			 {
				 try
				 {
					 File dirPath = new File(BFilters.dir);
					 if(!dirPath.exists())
					 {
						 dirPath.mkdir();
					 }
					 
					 String extFilePath = Environment.getExternalStorageDirectory().toString();
					 
					 String file = "";
					 
					 Intent i = getIntent();
					 Bundle extras = i.getExtras();
					 
					 String func = extras.getString("jscallback");
					
					 /* 각 버튼을 선택함에 있어서 처리를 해준다 */
					 Uri imgUri = null;
					 
					 int rotate = 0;
					 if (requestCode == ALBUM) 
					 {
						 /* 앨범을 작업하기 위해서 URI를 가져온다 */
						 imgUri = data.getData();
						 rotate = getOrientation(this, imgUri);
					 } 
					 else if (requestCode == CAMERA_CAPTURE) 
					 {
						 /* 카메라 작업을 하기 위해서 CAMERA TMP 파일을 가져온다 */
						 imgUri = Uri.fromFile(new File("/sdcard/tmp/photo.tmp"));
						 // A camera shot has no gallery row, so its rotation comes from the file's
						 // EXIF data instead.
						 rotate = ImageClass.GetExifOrientation("/sdcard/tmp/photo.tmp");
					 }
					 else file = "-1";
					 
					 BFilters.orgUri = imgUri;
					 
					 BitmapFactory.Options options = new BitmapFactory.Options(); 
					 int width = getBitmapOfWidth(imgUri);
					 int height = getBitmapOfHeight(imgUri);
					 
					 int IMAGE_SIZE = 512*1000;
					 
					 // The sample size keeps roughly IMAGE_SIZE pixels. For 2000x1500, 3,000,000 /
					 // 512,000 gives 5 in integer division, sqrt(5) is about 2.24, and ceil gives
					 // 3. Images under IMAGE_SIZE give 0, which is raised to 1.
					 int sampleSize = (int) Math.ceil(Math.sqrt(width*height/IMAGE_SIZE));
					 if(sampleSize <= 0) sampleSize = 1;
					 
					 options.inSampleSize = sampleSize; 
			
					 InputStream in = getContentResolver().openInputStream(imgUri);
					 BFilters.mainBitmap = BitmapFactory.decodeStream(in,null,options); 
					 in.close();
					 String picPath = BFilters.dir+"/before.png";
					 
					 FileOutputStream out = new FileOutputStream(picPath);
					 // The shared bitmap is written as JPEG at quality 100 under the name
					 // before.png, and the page is told that path.
					 BFilters.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 out.close();
					 
					 // The result bitmap starts as a mutable ARGB_8888 copy, so later edits leave
					 // mainBitmap untouched.
					 BFilters.resultBitmap = BFilters.mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
					 
					 
					 JSONObject json = new JSONObject();
					 json.put("extFilePath", extFilePath);
					 json.put("org_file", BFilters.dir+"/before.png");
					 
					 File nFile = new File(BFilters.dir+"/before.png");
					 
					 if(!file.equals(""))
					 {
						 if(!nFile.exists()) file = "-1";
					 }
					 
					 // The dimensions reported to the page are read back from the saved file, not
					 // from the source image.
					 int rs_width = getBitmapOfWidth(Uri.fromFile(nFile));
					 int rs_height = getBitmapOfHeight(Uri.fromFile(nFile));
					
					 json.put("width", rs_width);
					 json.put("height", rs_height);
					 json.put("file", file);
					 json.put("before_file", BFilters.dir+"/before.png");
					 json.put("after_file", BFilters.dir+"/after.png");
					 json.put("rotate", rotate);
					 
					 System.out.println(json.toString());
					 
					 mb.nt_js_callback(func, json.toString());
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
				 break;
			 }
			 default:
			 {
				 // A cancelled or failed pick still answers the callback; file and extFilePath are
				 // "-1", rotate is 0, and the size is taken from any earlier before.png, or 0.
				 Intent i = getIntent();
				 Bundle extras = i.getExtras();
				 
				 String func = extras.getString("jscallback");
				 
				 JSONObject json = new JSONObject();
				 try
				 {
					 File nFile = new File(BFilters.dir+"/before.png");
					 int rs_width = getBitmapOfWidth(Uri.fromFile(nFile));
					 int rs_height = getBitmapOfHeight(Uri.fromFile(nFile));
					
					 json.put("width", rs_width);
					 json.put("height", rs_height);
					 json.put("extFilePath", "-1");
					 json.put("org_file",BFilters.dir+"/before.png");
					 json.put("file", "-1");
					 json.put("before_file", BFilters.dir+"/before.png");
					 json.put("after_file", BFilters.dir+"/after.png");
					 json.put("rotate", 0);
					 
					 System.out.println(json.toString());
					 
					 mb.nt_js_callback(func, json.toString());
				 }
				 catch(JSONException e)
				 {
					 e.printStackTrace();
				 }
			 }
		 }
		 
	}

		/**
		 * Decodes only the header, so no pixels are allocated; any failure, such as a URI that
		 * cannot be opened, returns 0. getBitmapOfHeight works the same way.
		 */
		public int getBitmapOfWidth(Uri fileUri){
			 
			 int ret=0;
			 try{
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inJustDecodeBounds = true;
			 InputStream in = getContentResolver().openInputStream(fileUri);
			 BitmapFactory.decodeStream(in,null,options);
			 in.close();
			 
			 ret = options.outWidth;
			 }catch(Exception e)
			 {}
			 
			  return ret;
		 }
		 
		 public int getBitmapOfHeight(Uri fileUri){
			 
			 int ret=0;
			 try{
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inJustDecodeBounds = true;
			 InputStream in = getContentResolver().openInputStream(fileUri);
			 BitmapFactory.decodeStream(in,null,options);
			 in.close();
			 
			 ret = options.outHeight;
			 }catch(Exception e)
			 {}
			 
			  return ret;
		 }
		 
		/**
		 * Reads the orientation column from the media provider; if the query does not return
		 * exactly one row, the result is -1.
		 */
		public static int getOrientation(Context context, Uri photoUri) {
		    Cursor cursor = context.getContentResolver().query(photoUri,
		            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		    if (cursor.getCount() != 1) {
		        cursor.close();
		        return -1;
		    }

		    cursor.moveToFirst();
		    int orientation = cursor.getInt(0);
		    cursor.close();
		    return orientation;
		}
		 
	 // bitmap resizing
		
		public Bitmap resizeBitmapImage( Bitmap source, int maxResolution )
		 {
		  // Scales the longer side down to maxResolution and keeps the aspect ratio; a source
		  // already within the limit keeps its size. For 4000x3000 with limit 1000, rate is 0.25,
		  // giving 1000x750.
		  int width = source.getWidth();
		  int height = source.getHeight();
		  int newWidth = width;
		  int newHeight = height;
		  float rate = 0.0f;
		 
		  if( width > height )
		  {
		   if( maxResolution < width )
		   {
		    rate = maxResolution / (float) width;
		    newHeight = (int) ( height * rate );
		    newWidth = maxResolution;
		   }
		  }
		  else
		  {
		   if( maxResolution < height )
		   {
		    rate = maxResolution / (float) height;
		    newWidth = (int) ( width * rate );
		    newHeight = maxResolution;
		   }
		  }
		 
		  return Bitmap.createScaledBitmap( source, newWidth, newHeight, true );
		 }
		
		//캐시 삭제
	    private void clearApplicationCache(java.io.File dir){   

	        // Null means start at the app cache folder. Files are deleted recursively, but the
	        // folders themselves are kept.
	        if(dir==null)   

	            dir = getCacheDir();  

	        if(dir==null)   

	            return ;   

	        java.io.File[] children = dir.listFiles();   
	        try{   

	            for(int i=0;i<children.length;i++)   

	                if(children[i].isDirectory())   

	                    clearApplicationCache(children[i]);   

	                else children[i].delete();   

	        }   

	        catch(Exception e){}   

	    }   
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		System.out.println("call onDestroy!!");
		
		// The bridge is closed before the cache is emptied.
		mb.close();
		clearApplicationCache(null);
	}
	
	/**
	 * These three methods read or set the shared lock flag that the key handlers check.
	 */
	public boolean getLockState()
	{
		System.out.println("getLockState");
		return isLock;
	}
	public void enableLock()
	{
		System.out.println("enableLock");
		isLock = true;
	}
	public void disableLock()
	{
		System.out.println("disableLock");
		isLock = false;
	}
}

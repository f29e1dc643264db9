/*
 * Builds the app's single WebView, fills the activity with it and connects page JavaScript to
 * native code. makeWebviewWithUrl enables JavaScript and file access and exposes an
 * MEAndroidBridge to pages as CNDFJV. It installs a client that routes links and a chrome client
 * that replaces JavaScript alert, confirm and prompt with CustomDialog windows, then loads the
 * start page. Each dialog is passed to the bridge through setCurrentDialog, and the WebView sits
 * in a static field that BFilters uses. The bridge is returned to the caller.
 */
package com.calteren.libs.android.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.calmero.beautystudio.R;

public class cndfWebView {

	Activity activity = null;
	public static WebView webview = null;
	MEAndroidBridge mb;

	public cndfWebView(Activity  activity)
	{
		this.activity	= activity;
	}
	
	public MEAndroidBridge makeWebviewWithUrl(String START_WEB_URL)
	{
		// Stored statically, so a second call replaces the view that other classes see.
		cndfWebView.webview = new WebView(this.activity);

		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.getSettings().setSaveFormData(true);
		this.webview.getSettings().setLoadsImagesAutomatically(true);
		this.webview.getSettings().setSupportMultipleWindows(true);
		this.webview.getSettings().setLightTouchEnabled(true);
		this.webview.getSettings().setAllowFileAccess(true);

		this.mb = new MEAndroidBridge(this.activity,this.webview);
		// Registered before the first page loads, so scripts on the start page can already reach
		// the bridge as CNDFJV.
		this.webview.addJavascriptInterface(this.mb,"CNDFJV");

		this.webview.getSettings().setBuiltInZoomControls(false);
		this.webview.setHorizontalScrollBarEnabled(false);
		this.webview.setVerticalScrollBarEnabled(false);
		this.webview.getSettings().setUseWideViewPort(false);
		this.webview.getSettings().setSupportZoom(false);

		this.webview.clearCache(true);
	    final Context myApp = this.activity;
	    class myWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView v,String url) {

	      	  // Every branch returns true, so the WebView never follows a link by itself. tel
	      	  // links open the dialer, and other links either load here or go to an outside app
	      	  // through ACTION_VIEW.
	      	  if(url.startsWith("tel")){
		  	        Intent i = new Intent(Intent.ACTION_DIAL);
		  	        i.setData(Uri.parse(url));
		  	        cndfWebView.this.activity.startActivity(i);
	      	  }else{
	      		  // Only pages from the start page's folder open in place, where the bridge is.
	      		  if(url.indexOf("target=_self") != -1 && url.startsWith(START_WEB_URL.substring(0, START_WEB_URL.lastIndexOf('/') + 1))){
	      			  // The prefix is the start URL up to and including its last slash, so with a
	      			  // start page at .../www/index.html any .../www/ link carrying target=_self
	      			  // matches. A start URL with no slash gives an empty prefix, which every link
	      			  // matches.
	      			  v.loadUrl(url);
	      		  }else{
		  	        Intent i = new Intent(Intent.ACTION_VIEW);
		  	        Uri u = Uri.parse(url);
		  	        i.setData(u);
		  	        cndfWebView.this.activity.startActivity(i);
	      		 }
	      	  }

	          return true;
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            super.onReceivedError(view, errorCode, description, failingUrl);
	            // Appends the WebView's error description to the fixed text; nothing retries the
	            // load.
	            Toast.makeText(cndfWebView.this.activity, "Network connection error, please retry to start this app." + description, Toast.LENGTH_SHORT).show();
	        }	        
	        
	    }

	    this.webview.setWebViewClient(new myWebViewClient());
	    
	    //native app alertBox
	    this.webview.setWebChromeClient(new WebChromeClient(){

	    	@Override
	    	public void onShowCustomView(View view, CustomViewCallback callback) {
	    		super.onShowCustomView(view, callback);
	    	}

	        EditText eName;
	        
	        @Override
	        public boolean onJsPrompt(WebView view, String url, String message,
	                final String defaultValue, final JsPromptResult result) {
	            try{
		            boolean is_password = false;
		            boolean is_only_num = false;
		            boolean is_multi_text = false;
		
	//····@PASSWORD(암호입력)  @NUMBER(숫자만입력)  @MULTI_TEXT(여러줄입력)
		            if (message != null) {
		                // Each marker is removed from the title text and turns on its own option,
		                // so one message may carry several markers.
		                if (message.indexOf("@PASSWORD") != -1) {
		                    message = message.replace("@PASSWORD", "");
		                    is_password = true;
		                }
		
		                if (message.indexOf("@NUMBER") != -1) {
		                    message = message.replace("@NUMBER", "");
		                    is_only_num = true;
		                }
		
		                if (message.indexOf("@MULTI_TEXT") != -1) {
		                    message = message.replace("@MULTI_TEXT", "");
		                    is_multi_text = true;
		                }
		            }
		
					CustomDialog.Builder	customBuilder = new CustomDialog.Builder(myApp,R.layout.prompt);
					customBuilder.setTitle(message)

		            .setPositiveButton("\ufffd\uc197\ufffd\uc524", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                    // eName is read only at click time, by which point it has been set
		                    // further down.
		                    result.confirm(eName.getText().toString());
		                    dialog.dismiss();
		                }
		            });
					Dialog dialog = customBuilder.create();
					cndfWebView.this.mb.setCurrentDialog(dialog);

					// Asks for the soft keyboard to open together with the dialog.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

					eName = (EditText) dialog.findViewById(R.id.edittext);
		            eName.setText(defaultValue);

		            if (is_multi_text == true)
		            {
		                // Multi-line mode sets a fixed height of 220 pixels and lets the text wrap
		                // over several lines.
		                eName.setHeight(220);
		                eName.setGravity(Gravity.NO_GRAVITY);
		                eName.setSingleLine(false);
		            }
		           
		            if (is_password == true)
		            {
		                eName.setTransformationMethod(new PasswordTransformationMethod());
		            }
		        	else
		        	{
		        		// The typeface from assets is applied only when the input is not a
		        		// password.
		        		eName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"NanumGothic.ttf.mp3"));
		        	}
		
		            if (is_only_num == true)
		            {
		            	// Number mode allows digits with a decimal point.
		            	eName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		            }
		            	
		            dialog.show();
		            // Cancelling, for example with the back key, dismisses the dialog and cancels
		            // the result, so the page's prompt call gets null.
		            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel( DialogInterface dialog ) {
	                    	dialog.dismiss();
	                        result.cancel();
	                    }
	                } );
	            }catch(Exception e){
	    			// On any failure, the exception text and the app version are reported through
	    			// the bridge's call_api.
	    			cndfWebView.this.mb.call_api("http://app.example/api/base_api.php?mode=error_catch&version="+cndfWebView.this.mb.getVersion()+"&error=error:"+e.toString()+" /message:"+e.getMessage());
	            }
	            
	            // Returning true tells the WebView that the prompt is handled here and not by its
	            // own dialog.
	            return true;
	        }
	       	
	
	        //native app confirmbox
	        @Override
	        public boolean onJsConfirm(WebView view, String url, String message,
	                final JsResult result) {
	            try
	            {
					if( !message.equals("#CHOOSE_APPSTORE"))
	                {
	                	String btn_txt1 = "\ufffd\uc197\ufffd\uc524";
						String btn_txt2 = "\u75cd\u2465\ub0fc";
						String default_txt = "\ufffd\uc197\ufffd\uc524";
						// The marker is removed from the message and swaps in other labels for
						// both buttons and the title.
						if( message.indexOf("@CHECK_NETWORK") != -1){
			                    message = message.replace("@CHECK_NETWORK", "");
			                btn_txt1 = "\ufffd\uc631\ufffd\ub586\ufffd\ub8c4";
			                btn_txt2 = "\u75cd\u2465\ub0fc";
								default_txt = "\ufffd\uc819\u8e42\ufffd";
			            }
	
	
						CustomDialog.Builder	customBuilder = new CustomDialog.Builder(myApp,R.layout.dialog);
						customBuilder.setTitle(default_txt).setMessage(message)

					    .setNegativeButton(btn_txt2, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                	// The negative button cancels, so the page's confirm
					                	// returns false; the positive button confirms and returns
					                	// true.
					                	result.cancel();
					                    dialog.dismiss();
					                }
					        })
				        .setPositiveButton(btn_txt1, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	dialog.dismiss();
				                	result.confirm();
				                }
				        });

						Dialog dialog = customBuilder.create();
						cndfWebView.this.mb.setCurrentDialog(dialog);
						// Not cancellable, so the page gets its answer only from one of the two
						// buttons.
						dialog.setCancelable(false);
						dialog.show();
				    } 
					else
					{
						// Nothing is shown, so the page is answered at once and not left waiting.
						result.cancel();
					}
	            } 
	            catch(Exception e)
	            {
	                // Any failure while building or showing the dialog ends the app through the
	                // bridge.
	                cndfWebView.this.mb.appFinish();
	            }
	
	            return true;
	        }


	      //native app alertBox
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// One-button alert that confirms the result. Like the confirm box it cannot be
				// cancelled, so the page does not go past its alert call until the button is
				// pressed.
				CustomDialog.Builder	customBuilder = new CustomDialog.Builder(myApp,R.layout.dialog);
	

				customBuilder.setTitle("\ufffd\ube23\u7531\ufffd").setMessage(message)


				.setPositiveButton("\ufffd\uc197\ufffd\uc524", new

				DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						dialog.dismiss();
						}
				});

				Dialog dialog = customBuilder.create();
				cndfWebView.this.mb.setCurrentDialog(dialog);
				dialog.setCancelable(false);
				dialog.show();
	

			return true;

	        }
	        
	        
	    });

	    // The page starts loading before the view is placed in the activity.
	    this.webview.loadUrl(START_WEB_URL);
	    this.activity.setContentView(this.webview);
	    
	    return this.mb;
	}
	
}

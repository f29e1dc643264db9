/*
 * Shows the logo layout for about one second, then closes itself.
 */
package com.calmero.beautystudio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.logo);
		
		initialize();
	}
	
	private void initialize() 
	{
		Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    finish();
            }
        };
        
        // The handler runs on the main thread, so finish() is called from there after the delay.
        handler.sendEmptyMessageDelayed(0, 1000);
	}
	
}

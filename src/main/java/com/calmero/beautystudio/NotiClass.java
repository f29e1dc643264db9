package com.calmero.beautystudio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Opened from the notification. It calls the page, cancels notification 1234 and closes without
 * UI.
 */
public class NotiClass extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.err.println("clicked here");
		// mb is null when the process was started again without MainActivity; there is no page then.
		if (MainActivity.mb != null) MainActivity.mb.nt_js_callback("window.temp", "");
		NotificationManager notificationManager = (NotificationManager) 
		getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(1234); 
		finish();
	}
	
}

/*
 * Activity that logs before the default back handling and returns false from the options-menu
 * hook, so no menu is shown.
 */
package com.calteren.libs.android.core;

import android.app.Activity;
import android.view.Menu;

public class CnDFActivity extends Activity {

	@Override
	public void onBackPressed() {
		System.out.println("here");
	    super.onBackPressed();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		System.out.println("---- menu button clicked");
		return false;
	}	
	
}

/*
 * Sends the launcher, and notifications aimed here, straight on to MainActivity.
 */
package com.bravirel.volume.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry, also opened by the notifications: it opens MainActivity and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing drops this activity from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
}

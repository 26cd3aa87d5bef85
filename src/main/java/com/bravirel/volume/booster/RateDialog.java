/*
 * Decides on each call whether to show the rate prompt, and builds that prompt. It keeps a launch
 * count and a dontshowagain flag in the app's shared preferences. Only the rate button sets the
 * flag, and after that shouldShowRateDialog returns true without showing anything.
 */
package com.bravirel.volume.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialog {
	
	public static Boolean shouldShowRateDialog(final Context context) {
		final SharedPreferences store = context.getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
		if(store.getBoolean("dontshowagain", false)) {
			return true; 
		} else {
			SharedPreferences.Editor editor = store.edit();

			// Increment launch counter
			long launch_count = store.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			editor.commit();

				// The stored count starts at 0 and is only written here, as count + 1, so the test
				// passes on the first call (0 + 1 = 1) and on each one after. The dialog therefore
				// shows every time until the flag is set, and false is returned when it shows.
				if (launch_count >= 1) {
						showRateDialog(context, editor);
						// Overwritten on every showing.
						editor.putLong("date_firstlaunch", System.currentTimeMillis());
						editor.commit();
						return false;
				}
		}
		
		return true;
	}
	
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);
		Button love = (Button) dialog.findViewById(R.id.i_love_it);
		love.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=" + context.getPackageName()));
				context.startActivity(rateIntent);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		Button later = (Button) dialog.findViewById(R.id.maybe_later);
		later.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		
		// Opens a store search but leaves the dialog open.
		Button another = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		another.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent otherApps = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Example Studio"));
				context.startActivity(otherApps);
			}
		});
		dialog.show();
	}
}

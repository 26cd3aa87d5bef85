/*
 * Posts a reminder notification when the app has not been launched for more than five days, and
 * clears it otherwise. Then, while the appReminder preference is on, it sets an alarm to run
 * itself again in 12 hours. It reads the launch time that MainActivity stores under
 * date_lastLaunch, and keeps running by chaining these one-shot alarms.
 */
package com.bravirel.volume.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

public class ReminderService extends Service {
	private Calendar calendar = null;
	private AlarmManager alarmManager = null;
	private SharedPreferences prefs = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		prefs = getSharedPreferences(MainActivity.prefsName,
				Context.MODE_PRIVATE);
		calendar = Calendar.getInstance();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStart(Intent intent, int startId) {
		checkReminder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkReminder();
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	private void checkReminder() {
		// 1000 × 60 × 60 × 24 × 5 = 432,000,000 ms, which fits in an int.
		final long FIVE_DAYS_MS = (1000 * 60 * 60 * 24 * 5); // 5 days in
																// milliseconds
		long lastLaunchMs = prefs.getLong("date_lastLaunch", 0);
		long nowMs = System.currentTimeMillis(); // now in milliseconds

		// display notification if it's been 5 days
		NotificationManager notif_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// app not launched for 5 days
		if (nowMs > lastLaunchMs + FIVE_DAYS_MS) {
			Notification notif = new Notification();
			// if lolipop or more
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notif.icon = R.drawable.status_bar_icon;

				notif.color = getResources().getColor(R.color.primary);
			} else
				notif.icon = R.drawable.ic_launcher;
			notif.when = System.currentTimeMillis();
			notif.flags |= Notification.FLAG_NO_CLEAR;

			notif.setLatestEventInfo(
					this,
					"Volume Booster",
					"You haven't boosted your device in a while. Please, make sure to do a manual boost.",
					PendingIntent.getActivity(this, 0, new Intent(
							getBaseContext(), SplashActivity.class), 0));
			notif_manager.notify(3445, notif);
		}
		// otherwise cancel the reminder notification
		else
			notif_manager.cancel(3445);

		if (prefs.getBoolean("appReminder", true)) {
			scheduleNextReminder();
		}
	}

	private void scheduleNextReminder() {
		Intent intent = new Intent(getApplicationContext(), ReminderService.class);
		PendingIntent pintent = PendingIntent.getService(
				getApplicationContext(), 0, intent, 0);
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The calendar is a reused field, so it is reset to now before adding. The same intent and
		// request code replace any earlier alarm instead of adding one.
		calendar.add(Calendar.HOUR, 12);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pintent);
	}
}

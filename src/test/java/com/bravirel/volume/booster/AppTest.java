package com.bravirel.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import ads.network.AdItem;
import ads.network.AdManager;

/** One test a job of ../shared/JOBS.md, through the app as it starts from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static final int STATUS_ID = 710927;

	@Before
	public void clearAds() {
		AdManager.inventory.clear();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static MainActivity start() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(0);
		return main;
	}

	static AdItem ad(String storePackage) {
		return new AdItem("App " + storePackage, "Games",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), storePackage);
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ListView drawerList(Activity activity) {
		return (ListView) activity.findViewById(R.id.drawer_list);
	}

	static boolean drawerOpen(Activity activity) {
		return drawerList(activity).getVisibility() == View.VISIBLE;
	}

	static void clickDrawerRow(Activity activity, int position) {
		drawerList(activity).performItemClick(null, position, position);
		idle(0);
	}

	/** Clicks the toolbar's navigation (home) button. */
	static void clickHome(Activity activity) {
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		idle(0);
	}

	static Object content(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void launchOpensMainFullScreenWithHomeAndDrawer() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(0);

		assertTrue((main.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(main.getString(R.string.menu), text(main, R.id.toolbar_title));
		assertTrue(content(main) instanceof VolumeFragment);
		ListView drawer = drawerList(main);
		assertEquals(4, drawer.getAdapter().getCount());
		String[] titles = main.getResources().getStringArray(R.array.nav_drawer_items);
		int[] icons = { R.string.icon_more_apps, R.string.icon_settings, R.string.icon_share, R.string.icon_rate };
		for (int i = 0; i < 4; i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], text(row, R.id.drwLabel));
			assertEquals(main.getString(icons[i]), text(row, R.id.drwIcon));
		}
	}

	@Test
	public void slidersStartAtSavedLevelOrMaxAndSetStreamOnMove() {
		prefs().edit().putInt("systemVolume", 3).commit();
		MainActivity main = start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		int mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int systemMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		assertEquals("3/" + systemMax, text(main, R.id.systemProgressView));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		assertEquals(mediaMax + "/" + mediaMax, text(main, R.id.mediaProgressView));
		assertEquals(mediaMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNotNull(notification(STATUS_ID));

		((SeekBar) main.findViewById(R.id.mediaSeekBar)).setProgress(5);

		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("5/" + mediaMax, text(main, R.id.mediaProgressView));
		assertEquals(5, prefs().getInt("mediaVolume", -1));
		assertFalse(prefs().getBoolean("boosted", true));
		assertNull(notification(STATUS_ID));
	}

	@Test
	public void boostRaisesEverythingToMaxAndAsksForRating() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs().edit().putBoolean("boosted", false).putInt("systemVolume", 1)
				.putInt("mediaVolume", 1).putInt("notifyVolume", 1).commit();
		MainActivity main = start();
		assertNull(notification(STATUS_ID));
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);

		main.findViewById(R.id.Boost).performClick();
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		idle(0);

		ShadowProgressDialog progress = shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0));
		assertEquals("And Voila! You are all set!", progress.getMessage().toString());
		assertTrue(progress.hasBeenDismissed());
		int[] streams = { AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION };
		int[] bars = { R.id.systemSeekBar, R.id.mediaSeekBar, R.id.notifySeekBar };
		int[] labels = { R.id.systemProgressView, R.id.mediaProgressView, R.id.noticesProgressView };
		String[] keys = { "systemVolume", "mediaVolume", "notifyVolume" };
		for (int i = 0; i < 3; i++) {
			int max = audio.getStreamMaxVolume(streams[i]);
			assertEquals(max, audio.getStreamVolume(streams[i]));
			assertEquals(max, ((SeekBar) main.findViewById(bars[i])).getProgress());
			assertEquals(max + "/" + max, text(main, labels[i]));
			assertEquals(max, prefs().getInt(keys[i], -1));
		}
		assertTrue(prefs().getBoolean("boosted", false));
		assertNotNull(notification(STATUS_ID));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it));
	}
}

/*
 * Exercises the app end to end under Robolectric. Each test seeds shared preferences or the static
 * ad inventory, starts MainActivity from SplashActivity's intent, drives views or callbacks, then
 * checks streams, saved keys, notifications, alarms, dialogs and started intents. The main looper
 * is paused, so posted work runs only when idle advances its clock, and the drawer slides only
 * while settle draws frames. The shadows' getNext reads remove what they return, and several tests
 * count on that.
 */
package com.bravirel.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import ads.network.AdItem;
import ads.network.AdManager;

/** The app's work, tested through the app as it starts from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Id the status notification is looked up under; the reminder's id is 3445, written inline.
	 */
	static final int STATUS_ID = 710927;

	@Before
	public void clearAds() {
		// The inventory is static, so ads added by one test would otherwise still be served in the
		// next.
		AdManager.inventory.clear();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Same name and mode that MainActivity gives in prefsName, so values put here before
		// start() are what the activity reads.
		return app().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
	}

	static void idle(long ms) {
		// Moves the paused main looper's clock on by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds and sets up the splash, then builds MainActivity from the very intent the splash
	 * started; idle(0) runs what the start posted.
	 */
	static ActivityController<MainActivity> launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle(0);
		return main;
	}

	static MainActivity start() {
		return launch().get();
	}

	static AdItem ad(String storePackage) {
		// Title and package both derive from storePackage, and the stub AdItem compares ads by
		// package alone.
		return new AdItem("App " + storePackage, "Games",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), storePackage);
	}

	static Intent started() {
		// Removes and returns the oldest started activity intent, or null once none is left, so
		// each call sees a different one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
	}

	static ShadowAlarmManager alarms() {
		// This shadow's getNextScheduledAlarm also removes the alarm it returns.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ListView drawerList(Activity activity) {
		return (ListView) activity.findViewById(R.id.drawer_list);
	}

	static boolean drawerOpen(Activity activity) {
		// DrawerLayout hides a fully closed drawer, so this tells open from closed only once
		// settle has let the slide finish.
		return drawerList(activity).getVisibility() == View.VISIBLE;
	}

	/**
	 * Robolectric draws no frames, and the drawer slides a step on each drawn frame, so this draws
	 * the screen a second's worth of frames for the drawer to come to rest.
	 */
	static void settle(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; a zero width or height, as before layout, makes
		// createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms move the clock on 960 ms, with a draw after each step.
		for (int frame = 0; frame < 60; frame++) {
			idle(16);
			screen.draw(canvas);
		}
	}

	static void clickDrawerRow(Activity activity, int position) {
		// A null view is passed, so the list's click listener must work from position and id
		// alone.
		drawerList(activity).performItemClick(null, position, position);
		settle(activity);
	}

	/** Clicks the toolbar's navigation (home) button. */
	static void clickHome(Activity activity) {
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
		// Every ImageButton child is clicked, so any other image button in the toolbar would be
		// clicked too.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		settle(activity);
	}

	static Object content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Built by hand rather than by launch(), so the splash can be seen finishing before
	 * MainActivity exists; the four fixed drawer rows then match nav_drawer_items and the icon
	 * strings in order.
	 */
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

	/**
	 * systemVolume is saved as 3 but mediaVolume is not, so the system bar starts at 3 and sets
	 * its stream to 3, while media falls back to its max and reads max/max. Moving media to 5 sets
	 * stream, label and key together, and clears boosted, which drops the status notification.
	 */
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
		// The defaults -1 and true in these reads make the checks fail unless both keys were
		// actually written.
		assertEquals(5, prefs().getInt("mediaVolume", -1));
		assertFalse(prefs().getBoolean("boosted", true));
		assertNull(notification(STATUS_ID));
	}

	/**
	 * Runnable::run makes the boost's background step run inside performClick, and idle(0) then
	 * delivers its result. Starting from all three saved at 1 with boosted false, the end state
	 * has every stream, bar, label and key at its max, boosted true, the notification back and the
	 * rate prompt shown.
	 */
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

		// Dialog 0 is the progress dialog, already dismissed and showing its finished message.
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

	/**
	 * Tasks are held, not run, so the activity is destroyed while the boost is still pending;
	 * running the task afterwards must still save boosted and post the notification.
	 */
	@Test
	public void boostStillSavedWhenTheScreenIsLeftMidway() {
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		prefs().edit().putBoolean("boosted", false).putInt("mediaVolume", 1).commit();
		ActivityController<MainActivity> controller = launch();
		controller.get().findViewById(R.id.Boost).performClick();
		controller.pause().stop().destroy();

		background.get(0).run();
		idle(0);
		assertTrue(prefs().getBoolean("boosted", false));
		assertNotNull(notification(STATUS_ID));
		// No rate prompt over the window that is gone.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/**
	 * Each listed view loops its animation while resumed, and pause clears all of them.
	 */
	@Test
	public void backgroundAnimationsRunWhileResumed() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		int[] views = { R.id.raindrop_1, R.id.raindrop_2, R.id.raindrop_3, R.id.raindrop_4,
				R.id.circle_1, R.id.circle_2, R.id.circle_3 };
		for (int id : views) {
			assertEquals(Animation.INFINITE, main.findViewById(id).getAnimation().getRepeatCount());
		}
		controller.pause();
		for (int id : views) {
			assertNull(main.findViewById(id).getAnimation());
		}
	}

	/**
	 * Three ads give the 4 fixed rows plus 3, so row 5 is ad 5 - 4 = 1, a.two. Impressions are
	 * counted on opening and only once per ad: after open, close, open, each stands at 1. Tapping
	 * row 5 opens a.two's page and closes the drawer.
	 */
	@Test
	public void homeButtonTogglesDrawerWhoseAdRowsCountImpressionsOnce() {
		AdItem[] given = { ad("a.one"), ad("a.two"), ad("a.three") };
		AdManager.inventory.addAll(Arrays.asList(given));
		MainActivity main = start();
		// Lets the posted ad work fill the drawer.
		idle(100);
		ListView drawer = drawerList(main);
		assertEquals(7, drawer.getAdapter().getCount());
		assertEquals("App a.two", text(drawer.getAdapter().getView(5, null, drawer), R.id.drwLabel));
		assertEquals(0, given[0].getImpressions());

		clickHome(main);
		assertTrue(drawerOpen(main));
		clickHome(main);
		assertFalse(drawerOpen(main));
		clickHome(main);
		for (AdItem ad : given) {
			assertEquals(1, ad.getImpressions());
		}

		clickDrawerRow(main, 5);
		assertEquals(Uri.parse("market://details?id=a.two"), started().getData());
		assertFalse(drawerOpen(main));
	}

	/**
	 * b.one is given twice yet three rows show, in first-seen order, so row 2 is b.three; the
	 * click goes to appsLayout inside the row.
	 */
	@Test
	public void moreAppsListsEachAdOnce() {
		AdManager.inventory.addAll(Arrays.asList(ad("b.one"), ad("b.two"), ad("b.one"), ad("b.three")));
		MainActivity main = start();
		clickDrawerRow(main, 0);

		assertTrue(content(main) instanceof MoreAppsFragment);
		assertEquals("More Apps", text(main, R.id.toolbar_title));
		ListView list = (ListView) main.findViewById(R.id.appsListView);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("App b.three", text(row, R.id.appTitle));
		assertEquals("Games", text(row, R.id.appCategory));
		row.findViewById(R.id.appsLayout).performClick();
		assertEquals(Uri.parse("market://details?id=b.three"), started().getData());
	}

	/**
	 * appReminder is never saved yet its box is checked, so it defaults to on. Each click hits the
	 * row layout; the icon row clears its box and key and cancels the notification, which the
	 * double-click row leaves alone.
	 */
	@Test
	public void settingsShowAndSaveTheirBoxes() {
		prefs().edit().putBoolean("doubleClick", true).commit();
		MainActivity main = start();
		clickDrawerRow(main, 1);
		assertTrue(content(main) instanceof SettingsFragment);
		CheckBox doubleClick = (CheckBox) main.findViewById(R.id.doubleClickSwitch);
		assertTrue(doubleClick.isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.appReminderSwitch)).isChecked());

		main.findViewById(R.id.doubleClickLayout).performClick();
		assertFalse(prefs().getBoolean("doubleClick", true));
		assertNotNull(notification(STATUS_ID));
		main.findViewById(R.id.notificationLayout).performClick();
		assertFalse(((CheckBox) main.findViewById(R.id.notificationIconSwitch)).isChecked());
		assertFalse(prefs().getBoolean("notificationIcon", true));
		assertNull(notification(STATUS_ID));
		// Takes the launch-time alarm off the list, so the later read does not just find that one.
		alarms().getNextScheduledAlarm();
		main.findViewById(R.id.appReminderLayout).performClick();
		assertFalse(prefs().getBoolean("appReminder", true));
		assertTrue(shadowOf(alarms().getNextScheduledAlarm().operation).isServiceIntent());
	}

	/**
	 * Row 2 starts a chooser around ACTION_SEND; only the tail of its text, the app's store link,
	 * is checked.
	 */
	@Test
	public void shareOffersTheStoreLink() {
		MainActivity main = start();
		clickDrawerRow(main, 2);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("store/apps/details?id=com.bravirel.volume.booster"));
	}

	/**
	 * Row 3 opens the store page of the app's own package.
	 */
	@Test
	public void rateOpensTheStorePage() {
		MainActivity main = start();
		clickDrawerRow(main, 3);
		Intent rate = started();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.bravirel.volume.booster"), rate.getData());
	}

	@Test
	public void rateDialogButtons() {
		MainActivity main = start();
		assertFalse(RateDialog.shouldShowRateDialog(main));
		ShadowDialog.getLatestDialog().findViewById(R.id.maybe_later).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started());

		assertFalse(RateDialog.shouldShowRateDialog(main));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.another_cool_app_btn).performClick();
		assertEquals("market://search?q=pub:Example Studio", started().getDataString());
		dialog.findViewById(R.id.i_love_it).performClick();
		assertEquals(Uri.parse("market://details?id=com.bravirel.volume.booster"), started().getData());
		assertFalse(dialog.isShowing());

		assertTrue(RateDialog.shouldShowRateDialog(main));
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(2, prefs().getLong("launch_count", 0));
	}

	/**
	 * From another screen, Back and the home button both return to the volume screen without
	 * opening the drawer; only there does home open it, and Back with the drawer open finishes.
	 */
	@Test
	public void backAndToolbarItemsReturnHomeThenBackExits() {
		MainActivity main = start();
		clickDrawerRow(main, 1);
		assertEquals("Settings", text(main, R.id.toolbar_title));
		main.onBackPressed();
		idle(0);
		assertTrue(content(main) instanceof VolumeFragment);
		assertEquals(main.getString(R.string.menu), text(main, R.id.toolbar_title));

		clickDrawerRow(main, 0);
		clickHome(main);
		assertTrue(content(main) instanceof VolumeFragment);
		assertFalse(drawerOpen(main));
		clickHome(main);
		assertTrue(drawerOpen(main));

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Tapping the notification starts SplashActivity; after notificationIcon is saved false, a
	 * second launch removes the notification that the first posted.
	 */
	@Test
	public void statusNotificationPostedWhileBoostedAndIconOn() {
		start();
		Notification shown = notification(STATUS_ID);
		assertEquals("Volume Booster", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("enabled", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		prefs().edit().putBoolean("notificationIcon", false).commit();
		start();
		assertNull(notification(STATUS_ID));
	}

	/**
	 * Launch stamps date_lastLaunch and schedules ReminderService. With the stamp set back 6 days
	 * (518,400,000 ms), the service posts notification 3445 and schedules the next check 12 hours
	 * on (43,200,000 ms), give or take a minute.
	 */
	@Test
	public void startSavesLaunchAndSchedulesReminderThatChecksIdleDays() {
		long before = System.currentTimeMillis();
		start();
		assertTrue(prefs().getLong("date_lastLaunch", 0) >= before);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());

		prefs().edit().putLong("date_lastLaunch", before - 6 * 24 * 3600 * 1000L).commit();
		Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);
		assertNotNull(notification(3445));
		long next = alarms().getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(Math.abs(next - 12 * 3600 * 1000L) < 60000);
	}

	/**
	 * No clock time passes between the two presses, so this covers only a quick second press.
	 */
	@Test
	public void doubleClickShowsHintThenSecondPressExits() {
		prefs().edit().putBoolean("doubleClick", true).commit();
		MainActivity main = start();
		main.onBackPressed();
		assertEquals("Double click to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Opened through onOptionsItemSelected, which needs no drawn toolbar, the drawer is already
	 * open when the ads load. They are counted on arrival, and closing then reopening adds
	 * nothing.
	 */
	@Test
	public void adsLoadedWhileDrawerOpenCountAtOnceAndOnce() {
		AdItem[] given = { ad("c.one"), ad("c.two"), ad("c.three") };
		AdManager.inventory.addAll(Arrays.asList(given));
		// Resumed but not yet drawn, so the drawer opens before the first poll.
		MainActivity main = Robolectric.buildActivity(MainActivity.class)
				.create().start().postCreate(null).resume().get();
		MenuItem home = new RoboMenuItem(android.R.id.home);
		main.onOptionsItemSelected(home);
		assertTrue(drawerOpen(main));
		idle(100);
		assertEquals(1, given[2].getImpressions());
		main.onOptionsItemSelected(home);
		main.onOptionsItemSelected(home);
		assertTrue(drawerOpen(main));
		assertEquals(1, given[2].getImpressions());
	}

	/**
	 * A launch at time 0 is long past, so the service reminds and reschedules. Once reading has
	 * removed that alarm, a recent launch with appReminder off cancels the reminder and schedules
	 * nothing.
	 */
	@Test
	public void reminderCancelledAfterRecentLaunchAndNotRescheduledWhenOff() {
		prefs().edit().putLong("date_lastLaunch", 0).commit();
		Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
		assertNotNull(notification(3445));
		assertNotNull(alarms().getNextScheduledAlarm());

		prefs().edit().putLong("date_lastLaunch", System.currentTimeMillis())
				.putBoolean("appReminder", false).commit();
		Robolectric.buildService(ReminderService.class).create().startCommand(0, 2);
		assertNull(notification(3445));
		assertNull(alarms().getNextScheduledAlarm());
	}
}

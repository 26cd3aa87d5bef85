/*
 * Hosts the volume booster screen, a navigation drawer and ad loading. onCreate builds the
 * fragments and the drawer, starts the ad manager, and polls every 100 ms until it is ready. Once
 * it is ready, three ads are appended to the drawer. onHomeScreen tracks whether the home fragment
 * is showing, and the back key and the toolbar button both use it to return home before doing
 * anything else. onPostCreate records the launch time and schedules ReminderService, which reads
 * that time to decide on its reminder notification.
 */
package com.bravirel.volume.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import ads.network.AdItem;
import ads.network.AdManager;

public class MainActivity extends AppCompatActivity implements
		SettingsFragment.OnFragmentInteractionListener {

	/**
	 * Shared preferences file name, also read by RateDialog and ReminderService.
	 */
	public static String prefsName = "VolumeBooster";

	private SharedPreferences prefs; // shared preferences

	// exit strategy
	private Vibrator vibrator = null;
	/**
	 * Time of the last back press on the home screen, used for the five-second double-click exit.
	 * Its initial zero makes the first press count as a fresh one.
	 */
	private long lastBackPress = 0;
	private Handler exitHandler = null;
	private Runnable exitRunnable = null;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private String[] navTitles;
	private DrawerAdapter drawerAdapter;

	/**
	 * String resource ids for the four fixed drawer entries, paired by index with the
	 * nav_drawer_items titles in setupDrawer.
	 */
	private int[] navIcons = { R.string.icon_more_apps,
			R.string.icon_settings, R.string.icon_share, R.string.icon_rate
	};

	private Handler handler;
	private Runnable pollRunnable;
	/**
	 * True while ads are loaded but their impressions have not been tracked yet, because the
	 * drawer was closed.
	 */
	private boolean adsPending = false;

	// navigation content
	private VolumeFragment homeFragment = null;
	private SettingsFragment settingsFragment = null;
	private MoreAppsFragment moreAppsFragment = null;

	private boolean onHomeScreen = true;

	// ads list
	private AdItem[] ads;

	// toolbar stuff
	Toolbar toolbar = null;
	TextView toolbarTitle = null;
	SpannableString titleSpan = null;

	// ad manager
	private AdManager adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		adManager = new AdManager(this,(ViewGroup)getWindow().getDecorView(),true);

		setContentView(R.layout.activity_main);

		// create fragments
		homeFragment = new VolumeFragment();
		settingsFragment = new SettingsFragment();
		moreAppsFragment = new MoreAppsFragment();

		// create shared preferences
		prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// init navigation drawer
		setupDrawer();

		// add home fragment first (first-time use only)
		if (savedInstanceState == null) {
			// Only on a fresh start: after recreation the fragment manager restores the existing
			// fragment, and adding it again would stack a second copy.
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, homeFragment)
					.commit();
		}
		
		adManager.start();
		startAdPolling();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		drawerToggle.onConfigurationChanged(config);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Away from home, any toolbar item, including the up arrow, returns to the home fragment
		// instead of toggling the drawer.
		if (!onHomeScreen) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame, homeFragment);
			transaction.commit();
			setToolbarTitle(getResources().getString(R.string.menu));
			drawerToggle.setDrawerIndicatorEnabled(true);
			onHomeScreen = true;
			return true;
		}
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void startAdPolling() {
		handler = new Handler();
		// Runs on the main thread. It reposts itself every 100 ms until isReady, then loads ads
		// once and stops.
		pollRunnable = new Runnable() {
			public void run() {
				if (adManager.isReady()) {
					loadAds();
				} else
					handler.postDelayed(pollRunnable, 100);
			}
		};
		handler.postDelayed(pollRunnable, 100);
	}

	private void loadAds() {
		adsPending = true;
		// Exactly three ads, matching the three-step loop in onDrawerOpened.
		ads = new AdItem[3];
		for (int i = 0; i < 3; i++) {
			ads[i] = adManager.nextAd();
			// If the drawer is already open, the impression is tracked now. Otherwise adsPending
			// stays true and onDrawerOpened tracks all three later.
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				ads[i].trackImpression();
				adsPending = false;
			}
		}
		adManager.onAdsFetched();
		// Appends three placeholders so the drawer shows positions 4 to 6 as ads.
		drawerAdapter.setAds(ads);
		((ArrayAdapter) drawerList.getAdapter()).notifyDataSetChanged();
	}

	private void setupDrawer() {
		CodeLabel[] drawerItems = new CodeLabel[4];
		navTitles = getResources().getStringArray(R.array.nav_drawer_items);
		// Reads four titles, so nav_drawer_items needs at least four entries.
		for (int i = 0; i < 4; i++) {
			drawerItems[i] = new CodeLabel(navIcons[i], navTitles[i]);
		}

		// insert toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbarTitle = ((TextView) toolbar.findViewById(R.id.toolbar_title));
		setToolbarTitle(getResources().getString(R.string.menu));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// setup drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);

		drawerAdapter = new DrawerAdapter(this, drawerItems);

		drawerList.setAdapter(drawerAdapter);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View v) {
				super.onDrawerClosed(v);
				MainActivity.this.supportInvalidateOptionsMenu();
				syncState();
			}

			// called when a drawer has settled in a completely open state
			@Override
			public void onDrawerOpened(View v) {
				super.onDrawerOpened(v);
				super.onDrawerSlide(v, 0);
				MainActivity.this.supportInvalidateOptionsMenu();

				// Tracks impressions, once, for ads that arrived while the drawer was closed.
				if (adsPending) {
					for (int i = 0; i < 3; i++)
						ads[i].trackImpression();
					adsPending = false;
				}
				syncState();
			}
		};
		// Posted so the indicator syncs again after the layout pass, when the drawer state is
		// known.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
		drawerLayout.setDrawerListener(drawerToggle);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawerToggle.syncState();

		// click listener
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// When any item's been clicked
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Fragment appFragment = null;
				String title = null;
				// Positions 0 and 1 swap the content, 2 and 3 launch outside intents, and higher
				// positions open ads[position - 4]. For example, position 6 opens ads[2].
				switch (position)
				{
				case 0:
					appFragment = moreAppsFragment;
					title = "More Apps";
					break;
				case 1:
					appFragment = settingsFragment;
					title = "Settings";
					break;
				case 2:
					shareApp();
					break;
				case 3:
					rateApp();
					break;
				default:
					if (ads != null && ads[position - 4] != null) {
						ads[position - 4].open();
					}
					break;
				}

				if (appFragment != null) {
					// The drawer icon is turned off so the toolbar shows the up arrow, and
					// onOptionsItemSelected treats a press on that arrow as going home.
					drawerToggle.setDrawerIndicatorEnabled(false);
					// Replace the content with the selected fragment
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();

					transaction.replace(R.id.content_frame, appFragment);
					transaction.commit();

					drawerList.setItemChecked(position, true);
					getSupportActionBar().setDisplayShowTitleEnabled(false);

					setToolbarTitle(title);

					onHomeScreen = false;
				}

				// Every tap closes the drawer, including share, rate and ad taps.
				drawerLayout.closeDrawers();
			}
		});
	}

	private void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		String shareBody = "Hey check out this cool app: \n"
				+ "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		share.putExtra(Intent.EXTRA_SUBJECT, "New cool app");
		share.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(share, "Share via"));
	}

	private void rateApp() {
		Intent rateIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
		startActivity(rateIntent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
		adManager.onPostCreate();
		updateBoostNotification();
		
		// The launch time is saved before scheduling. This way the reminder service, started by
		// the alarm, sees a fresh launch and clears its notification.
		long nowMs = System.currentTimeMillis(); // now in milliseconds
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("date_lastLaunch", nowMs);
		editor.commit();
		scheduleReminder();
	}

	@Override
	public void onBackPressed() {
		if (exitHandler != null)
			exitHandler.removeCallbacks(exitRunnable);
		if (!onHomeScreen) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame, homeFragment);
			transaction.commit();
			
			setToolbarTitle(getResources().getString(R.string.menu));
			drawerToggle.setDrawerIndicatorEnabled(true);

			onHomeScreen = true;
		} else {
			long now = System.currentTimeMillis();
			// With doubleClick on, a press more than five seconds after the last one only shows a
			// hint. Example: presses at 0 s and 2 s; the first warns, and the second has a 2000 ms
			// gap and exits. With the preference off, the first press exits.
			if (prefs.getBoolean("doubleClick", false)
					&& now - lastBackPress >= 5000) {
				Toast.makeText(this, "Double click to exit.", Toast.LENGTH_SHORT).show();
			} else {
				adManager.onExit();
				super.onBackPressed();
			}
			// Stamped after either branch, so the next press is timed from this one.
			lastBackPress = System.currentTimeMillis();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a poll that is still waiting for the ad manager, so it does not run after the
		// activity is gone.
		handler.removeCallbacks(pollRunnable);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		adManager.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (exitHandler != null)
			exitHandler.removeCallbacks(exitRunnable);
		super.onPause();
		
		adManager.onPause();
	}

	public AdManager getAdManager() {
		return adManager;
	}

	// Shows or clears the ongoing "enabled" status bar notification
	public void updateBoostNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Clear notifications when boosting or the icon is turned off
		if (!prefs.getBoolean("boosted", true)
				|| !prefs.getBoolean("notificationIcon", true))
			notificationManager.cancelAll();
		else {
			Notification boostNotification = new Notification();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				boostNotification.icon = R.drawable.status_bar_icon;
				boostNotification.color = getResources().getColor(
						R.color.primary);
			} else {
				boostNotification.icon = R.drawable.ic_launcher;
			}
			boostNotification.when = System.currentTimeMillis();
			// FLAG_NO_CLEAR keeps it in the shade through a clear-all.
			boostNotification.flags |= Notification.FLAG_NO_CLEAR;
			boostNotification.setLatestEventInfo(
					this,
					"Volume Booster",
					"enabled",
					PendingIntent
							.getActivity(
									this,
									0,
									new Intent(getBaseContext(),
											SplashActivity.class), 0));
			// A fixed id makes each call replace the same notification rather than add another.
			notificationManager.notify(710927, boostNotification);
		}
	}

	public void scheduleReminder() {
		Intent intent = new Intent(this, ReminderService.class);
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm fires at the current time, so ReminderService starts right away. Reusing
		// request code 0 with the same intent yields the same PendingIntent, so a later call
		// replaces this alarm rather than adding one.
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
	}

	// Interaction with activity----------------------------------------------------------

	private void setToolbarTitle(String title) {
		toolbarTitle.setText(title);
	}

	@Override
	public void setTitles(String title, String subtitle) {
		// The subtitle is ignored, and only the title reaches the toolbar.
		setToolbarTitle(title);
	}

	// Check version--------------------------------------------
	public static boolean isHoneycombMr2() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}

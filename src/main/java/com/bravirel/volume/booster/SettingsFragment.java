/*
 * Shows three settings as checkboxes, each bound to a boolean preference: "doubleClick" (default
 * false), "appReminder" (default true) and "notificationIcon" (default true). Every change is
 * committed at once. The reminder and notification-icon changes then ask the host MainActivity to
 * reschedule its reminder or refresh its notification. Tapping the row around a box toggles the
 * box, so the row and the box share one save path. onAttach captures the host as the title
 * listener, which onCreateView uses after installing the activity's toolbar with an up arrow and
 * no title.
 */
package com.bravirel.volume.booster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingsFragment extends Fragment {

	private OnFragmentInteractionListener listener;
	private SharedPreferences prefs;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded first so that both the initial checkbox states and the change listeners below
		// read and write the same preferences file.
		prefs = getActivity().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		final CheckBox doubleClickBox = (CheckBox) rootView.findViewById(R.id.doubleClickSwitch);
		// The box is checked before its listener is attached, so restoring the saved state does
		// not write it back or trigger any action.
		doubleClickBox.setChecked(prefs.getBoolean("doubleClick", false));
		doubleClickBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("doubleClick", isChecked);
				// commit writes synchronously, so the value is stored before the handler returns.
				editor.commit();
			}
		});

		rootView.findViewById(R.id.doubleClickLayout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flipping the box from the row goes through the box's own change
						// listener, which does the saving.
						doubleClickBox.setChecked(!doubleClickBox.isChecked());
					}
				});

		final CheckBox appReminderBox = (CheckBox) rootView.findViewById(R.id.appReminderSwitch);
		appReminderBox.setChecked(prefs.getBoolean("appReminder", true));
		appReminderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("appReminder", isChecked);
				// The commit completes before the activity is told to reschedule, so the new value
				// is already stored when it acts; a host that is not a MainActivity would fail
				// this cast.
				editor.commit();
				((MainActivity)getActivity()).scheduleReminder();
			}
		});

		rootView.findViewById(R.id.appReminderLayout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appReminderBox.setChecked(!appReminderBox.isChecked());
					}
				});


		final CheckBox notificationIconBox = (CheckBox) rootView.findViewById(R.id.notificationIconSwitch);
		notificationIconBox.setChecked(prefs.getBoolean("notificationIcon", true));
		notificationIconBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("notificationIcon", isChecked);
				// As with the reminder, the setting is committed before the activity is asked to
				// rebuild the notification.
				editor.commit();
				((MainActivity)getActivity()).updateBoostNotification();
			}
		});

		rootView.findViewById(R.id.notificationLayout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notificationIconBox.setChecked(!notificationIconBox.isChecked());
					}
				});

		// The toolbar is found in the activity's layout, not in rootView, so the host layout must
		// contain R.id.toolbar; the action bar exists only after setSupportActionBar.
		final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		// listener is set only by onAttach. Until that runs, it stays null and no titles are
		// set.
		if (listener != null)
			listener.setTitles(getResources().getString(R.string.settings), getResources().getString(R.string.custFont1));

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface is rejected at attach time, with a
			// message naming the activity.
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * The host uses these two strings as its titles; here they are the settings title and the
	 * custFont1 string.
	 */
	public interface OnFragmentInteractionListener {
		void setTitles(String primaryTitle, String secondaryTitle);
	}

}

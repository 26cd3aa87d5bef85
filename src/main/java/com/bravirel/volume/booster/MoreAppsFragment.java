/*
 * Shows the ad manager's ads as a full list. It gets the ads from the host MainActivity, drops
 * repeated entries, copies them into an array for AppListAdapter, and resets the shared toolbar.
 * The host must implement OnFragmentInteractionListener, checked in onAttach, and must be a
 * MainActivity for getMainActivity to work.
 */
package com.bravirel.volume.booster;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ads.network.AdItem;

public class MoreAppsFragment extends Fragment {
	private SettingsFragment.OnFragmentInteractionListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// -----------------Init
		View fragView = inflater.inflate(R.layout.fragment_ads, container,
				false);

		// Load app list
		ArrayList<AdItem> ads_list = getMainActivity().getAdManager().getAds();
		
		// remove duplicates
		Set<AdItem> uniques = new HashSet<AdItem>();

		// Duplicates, as judged by the set's equals and hashCode, are removed in place. Then i
		// steps back so the element that shifted into slot i is checked. Example: A, B, A, C
		// becomes A, B, C.
		for (int i = 0; i < ads_list.size();i++) {
			AdItem p = ads_list.get(i);
		    if (uniques.contains(p)) {
		    	ads_list.remove(i);
		    	i--;
		    }
		    uniques.add(p);
		}
		
		AdItem[] apps = new AdItem[ads_list.size()];

		for (int j = 0; j < ads_list.size(); j++) {
			 apps[j] = ads_list.get(j);
		}

		AppListAdapter appsList = new AppListAdapter(getActivity(), apps);

		((ListView) fragView.findViewById(R.id.appsListView))
				.setAdapter(appsList);

		// The toolbar belongs to the activity, so it is set again as the action bar with the up
		// arrow on.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		if (listener != null)
			listener.setTitles(getResources().getString(R.string.moreApp),getResources().getString(R.string.custFont1));
		return fragView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (SettingsFragment.OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// The error is rethrown with a message naming the missing interface.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}
}

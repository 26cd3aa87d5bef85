/*
 * Binds an array of ad items to list rows that show an icon, a title and a category, and tapping a
 * row opens that ad. The constructor adds one title per ad so the item count matches the array.
 * getView reads everything else from the same array by position.
 */
package com.bravirel.volume.booster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.network.AdItem;

public class AppListAdapter extends ArrayAdapter<String> 
{
	private Activity activity;
	private AdItem[] ads;

	public AppListAdapter(Activity activity, AdItem[] ads_input) 
	{
		super(activity, R.layout.apps_item);
		this.activity = activity;
		ads = ads_input;
		for (int i = 0; i < ads.length; i++) 
		{
			add(ads[i].getTitle());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.apps_item, parent, false);
		ImageView icon = (ImageView) rowView.findViewById(R.id.appLogo);
		icon.setImageBitmap(ads[position].getIcon());
		TextView title = (TextView) rowView.findViewById(R.id.appTitle);
		title.setText(ads[position].getTitle());
		TextView cat = (TextView) rowView.findViewById(R.id.appCategory);
		cat.setText(ads[position].getCategory());
		RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.appsLayout);
		// The position tag lets the shared listener find its ad: tag 2 opens ads[2].
		layout.setTag(position);
		layout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            int position = (Integer)view.getTag();
				ads[position].open();
	        }
	    });
		// This runs on every bind, so a row scrolled back into view is counted again.
		ads[position].trackImpression();
		return rowView;
	}
}

/*
 * Feeds the navigation drawer list. Positions 0 to 3 show the fixed menu entries as code and label
 * text, and positions from 4 up show ad rows. setAds stores the ads and appends one placeholder
 * per ad. The placeholders only grow the count, so the list asks for those later positions.
 */
package com.bravirel.volume.booster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.network.AdItem;

public class DrawerAdapter extends ArrayAdapter<CodeLabel> {
	private CodeLabel[] items = null;
	private Context context;
	private AdItem[] ads;

	public DrawerAdapter(Context context, CodeLabel[] drw_items) {
		super(context, R.layout.drawer_item);
		this.context = context;
		items = drw_items;
		for (int i = 0; i < drw_items.length; i++) {
			add(drw_items[i]);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		if (4 > position) {
			CodeLabel drw_item = items[position];
			convertView = inflater.inflate(R.layout.drawer_item, parent,
					false);
			TextView code = (TextView) convertView.findViewById(R.id.drwIcon);
			TextView label = (TextView) convertView.findViewById(R.id.drwLabel);
			code.setText(drw_item.code);
			label.setText(drw_item.label);
		}
		else
		{
			// Position 5, for example, maps to ads[1], because the fixed entries take the first
			// four slots.
			int realPos = position - 4;
			if (ads != null && ads[realPos] != null) 
			{
				convertView = inflater.inflate(R.layout.drawer_ad_item, parent, false);
				convertView.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) convertView.findViewById(R.id.drwIcon);
				TextView title = (TextView) convertView.findViewById(R.id.drwLabel);
				image.setImageBitmap(ads[realPos].getIcon());
				title.setText(ads[realPos].getTitle());
			}
		}

		return convertView;
	}
	
	public void setAds(AdItem[] ads) 
	{
		this.ads  = ads;
		// The placeholders are never drawn, because getView maps their positions to the ads.
		for (int i = 0; i < ads.length; i++) 
			add(new CodeLabel(0,""));
	}
}

/*
 * Stand-in for the ad network SDK's ad: a made-up ad given by the caller (title, category, icon,
 * store package). No ad service is reached: open() shows the ad's store page and
 * trackImpression() counts on the item.
 */
package ads.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class AdItem {
	private final String title;
	private final String category;
	private final Bitmap icon;
	private final String storePackage;
	private int impressions;
	Activity activity;

	public AdItem(String title, String category, Bitmap icon, String storePackage) {
		this.title = title;
		this.category = category;
		this.icon = icon;
		this.storePackage = storePackage;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getImpressions() {
		return impressions;
	}

	public void open() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + storePackage)));
	}

	public void trackImpression() {
		impressions++;
	}

	/** One ad per store package. */
	@Override
	public boolean equals(Object other) {
		return other instanceof AdItem && storePackage.equals(((AdItem) other).storePackage);
	}

	@Override
	public int hashCode() {
		return storePackage.hashCode();
	}
}

/*
 * Stand-in for the ad network SDK's manager. It fetches nothing: it serves the ads that its caller
 * put in the inventory, in turn. The lifecycle calls have no service to tell and do nothing.
 */
package ads.network;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdManager {
	/** The ads to serve, filled by whoever hosts the app (the start command, the tests). */
	public static final ArrayList<AdItem> inventory = new ArrayList<AdItem>();

	private final Activity activity;
	private boolean started;
	private int next;

	public AdManager(Activity activity, ViewGroup root, boolean unused) {
		this.activity = activity;
	}

	public void start() {
		started = true;
	}

	public boolean isReady() {
		return started && !inventory.isEmpty();
	}

	/** The next ad of the inventory, wrapping round. */
	public AdItem nextAd() {
		AdItem ad = inventory.get(next++ % inventory.size());
		ad.activity = activity;
		return ad;
	}

	/** A new list of the whole inventory, repeats and all. */
	public ArrayList<AdItem> getAds() {
		for (AdItem ad : inventory) {
			ad.activity = activity;
		}
		return new ArrayList<AdItem>(inventory);
	}

	public void onAdsFetched() {
	}

	public void onPostCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onExit() {
	}
}

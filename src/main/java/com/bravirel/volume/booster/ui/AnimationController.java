/*
 * Plays an animation resource on the held view, loading it afresh on each start and making it
 * repeat forever when the controller was built with repeat; stopping clears whatever animation the
 * view holds.
 */
package com.bravirel.volume.booster.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runs one view animation resource on one view, looping it when asked, until stopped.
 */
public class AnimationController {

	/** The kind of view that is animated. */
	public enum ViewType {
		IMAGEVIEW, RELATIVELAYOUT
	}

	private final View view;
	private final Activity activity;
	private final boolean repeat;

	/**
	 * The view is handed in; its type, id and default animation resource name it for the caller,
	 * which passes the resource again to startAnimation.
	 */
	public AnimationController(View view, Activity activity, ViewType viewType, int viewId,
			int animResource, boolean repeat) {
		this.view = view;
		this.activity = activity;
		this.repeat = repeat;
	}

	public void startAnimation(int animResource) {
		Animation animation = AnimationUtils.loadAnimation(activity, animResource);
		if (repeat) {
			// The count is set on the newly loaded Animation, so every start gets it and it
			// replaces any count loaded from the resource.
			animation.setRepeatCount(Animation.INFINITE);
		}
		view.startAnimation(animation);
	}

	public void stopAnimation() {
		view.clearAnimation();
	}
}

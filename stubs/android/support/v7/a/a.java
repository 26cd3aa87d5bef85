/*
 * Stand-in for the support library's ActionBar under its shrunk name, handing the work on to the
 * platform's android.app.ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {
	private final ActionBar actionBar;

	a(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/** setDisplayHomeAsUpEnabled */
	public void a(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** setDisplayShowTitleEnabled */
	public void b(boolean showTitle) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
	}

	/** setHomeButtonEnabled */
	public void c(boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}
}

/*
 * Stand-in for the support library's ActionBarDrawerToggle under its shrunk name. It opens and
 * closes the drawer from the toolbar's home item and names the next action on the navigation
 * button; it draws no animated indicator.
 */
package android.support.v7.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class c implements DrawerLayout.DrawerListener {
	private final DrawerLayout drawerLayout;
	private final Toolbar toolbar;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;
	private boolean drawerIndicatorEnabled = true;

	public c(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/** onDrawerOpened */
	@Override
	public void a(View drawerView) {
		a();
	}

	/** onDrawerClosed */
	@Override
	public void b(View drawerView) {
		a();
	}

	/** onDrawerSlide: the stand-in has no indicator to move. */
	@Override
	public void a(View drawerView, float slideOffset) {
	}

	/** syncState */
	public void a() {
		toolbar.setNavigationContentDescription(drawerLayout.g(Gravity.START)
				? closeDrawerContentDescRes : openDrawerContentDescRes);
	}

	/** setDrawerIndicatorEnabled */
	public void a(boolean enabled) {
		drawerIndicatorEnabled = enabled;
	}

	/** onOptionsItemSelected: toggles the drawer on the home item while the indicator is on. */
	public boolean a(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home || !drawerIndicatorEnabled) {
			return false;
		}
		if (drawerLayout.g(Gravity.START)) {
			drawerLayout.b();
		} else {
			drawerLayout.openDrawer();
		}
		return true;
	}

	/** onConfigurationChanged */
	public void a(Configuration newConfig) {
		a();
	}
}

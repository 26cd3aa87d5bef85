/*
 * Stand-in for the support library's ActionBarActivity under its shrunk name, on the platform's
 * android.app.Activity.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

public class b extends Activity {

	/** getSupportFragmentManager */
	public m f() {
		return new m(getFragmentManager());
	}

	/** setSupportActionBar */
	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/** getSupportActionBar */
	public a g() {
		return new a(getActionBar());
	}

	/** supportInvalidateOptionsMenu */
	public void d() {
		invalidateOptionsMenu();
	}
}

/*
 * Stand-in for the support library's Fragment under its shrunk name. It hands the work on to the
 * platform's android.app.Fragment and calls the shrunk hooks from the platform's callbacks.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends android.app.Fragment {

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** onAttach */
	public void a(Activity activity) {
	}

	/** onResume */
	public void o() {
	}

	/** onPause */
	public void p() {
	}

	/** getActivity */
	public final Activity g() {
		return getActivity();
	}

	/** getResources */
	public final Resources h() {
		return getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		a(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		o();
	}

	@Override
	public void onPause() {
		super.onPause();
		p();
	}
}

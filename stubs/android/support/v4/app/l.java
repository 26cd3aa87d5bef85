/*
 * Stand-in for the support library's FragmentTransaction under its shrunk name, handing the work
 * on to the platform's android.app.FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class l {
	private final FragmentTransaction transaction;

	l(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** add */
	public l a(int containerViewId, g fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	/** replace */
	public l b(int containerViewId, g fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	/** commit */
	public int a() {
		return transaction.commit();
	}
}

/*
 * Stand-in for the support library's DrawerLayout: the content and one drawer child, which is
 * shown over the content while open and hidden while closed. No dragging.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	/** The support library's DrawerLayout.DrawerListener under its shrunk member names. */
	public interface DrawerListener {
		/** onDrawerOpened */
		void a(View drawerView);

		/** onDrawerClosed */
		void b(View drawerView);

		/** onDrawerSlide */
		void a(View drawerView, float slideOffset);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		drawer().setVisibility(GONE);
	}

	/** The last child is the drawer; this layout has one. */
	private View drawer() {
		return getChildAt(getChildCount() - 1);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	/** isDrawerOpen: the one drawer stands at the start edge, whatever gravity is asked. */
	public boolean g(int gravity) {
		return drawer().getVisibility() == VISIBLE;
	}

	public void openDrawer() {
		if (g(0)) {
			return;
		}
		drawer().setVisibility(VISIBLE);
		if (listener != null) {
			listener.a(drawer());
		}
	}

	/** closeDrawers */
	public void b() {
		if (!g(0)) {
			return;
		}
		drawer().setVisibility(GONE);
		if (listener != null) {
			listener.b(drawer());
		}
	}
}

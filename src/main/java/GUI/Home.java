/*
 * Tab that hosts a single Layout3 filling the screen, replacing and unloading the previous one
 * whenever switchLayout runs, and passing unload on to it.
 */
package GUI;

import GUI.Layouts.Layout3;

import android.content.Context;
import android.content.pm.ActivityInfo;

import garriRel.Utils.DeviceUtils;

/**
 * The home tab: shows the editions layout. Layout3 is the only layout, so switchLayout always
 * builds a new Layout3.
 */
public class Home extends Tab {

	private Layout3 layout = null;

	public Home(Context context) {
		super(context);
		switchLayout(3);
	}

	/**
	 * type is ignored; the old layout is detached before it is unloaded, then a fresh one is
	 * added.
	 */
	public void switchLayout(int type) {
		if (layout != null) {
			removeView(layout);
			layout.unload();
		}
		layout = new Layout3(getContext(), this);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// Phones are locked to portrait, as Layout3.forceOrientation does.
	@Override
	public int getRequestedOrientation() {
		if (!DeviceUtils.isTabletDevice3dot0())
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Tablets fall back to Tab's unspecified orientation.
		return super.getRequestedOrientation();
	}

	@Override
	public void unload() {
		layout.unload();
	}
}

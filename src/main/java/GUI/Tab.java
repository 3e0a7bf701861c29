/*
 * Base for every navigation screen, with no-op defaults that subclasses override.
 */
package GUI;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;

/**
 * A screen that NavigationBar swaps into its swapper. The bar applies getRequestedOrientation()
 * to the activity before adding the tab, and calls unload() after removing it.
 */
public abstract class Tab extends RelativeLayout {

	public Tab(Context context) {
		super(context);
	}

	/**
	 * Unspecified leaves rotation to the activity; subclasses may lock it.
	 */
	public int getRequestedOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	public void unload() {
	}

	public void reloadTab() {
	}
}

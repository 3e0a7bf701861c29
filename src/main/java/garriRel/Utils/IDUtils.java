/*
 * Thin wrapper handing out runtime view ids; it needs API 17 or later.
 */
package garriRel.Utils;

import android.view.View;

public class IDUtils {

	/** A view id unused by aapt ids and by earlier calls. */
	public static int getNewID() {
		return View.generateViewId();
	}
}

/*
 * Converts dp to rounded pixels, e.g. 48 dp at density 1.5 gives 72.
 */
package garriRel.Utils;

import garriRel.Helper.UniversalGetter;

public class UnitUtils {

	public static int dpToPX(float dp) {
		return Math.round(dp * UniversalGetter.getContext().getResources().getDisplayMetrics().density);
	}
}

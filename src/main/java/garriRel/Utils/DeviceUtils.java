/*
 * Static reads of screen size, orientation, device id and version facts, taken from the resources
 * and content resolver of the context UniversalGetter returns, so each call reflects the current
 * configuration.
 */
package garriRel.Utils;

import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import garriRel.Helper.UniversalGetter;

public class DeviceUtils {

	public static int getWidth() {
		return UniversalGetter.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the app area, without the system bars the display keeps for itself. */
	public static int getHeight() {
		return UniversalGetter.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
	public static int getScreenOrientation() {
		return UniversalGetter.getContext().getResources().getConfiguration().orientation;
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(UniversalGetter.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Android 3.0 (Honeycomb) or later. */
	public static boolean isDevice3dot0() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isTabletDevice3dot0() {
		// The mask keeps only the size bits; LARGE and XLARGE both pass, XLARGE being the larger
		// constant.
		int size = UniversalGetter.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return isDevice3dot0() && size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

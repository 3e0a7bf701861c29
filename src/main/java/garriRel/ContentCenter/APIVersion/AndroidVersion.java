/*
 * Flag computed once at class load: true below API 11 (Honeycomb).
 */
package garriRel.ContentCenter.APIVersion;

import android.os.Build;

public class AndroidVersion {
	public static final boolean lessThan3x = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
}

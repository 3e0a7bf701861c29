/*
 * String checks; isNumeric takes no sign or exponent, so "-1" and ".5" are false.
 */
package garriRel.Utils;

public class TypesUtils {

	/** Digits with an optional decimal part, e.g. "12" or "12.5". */
	public static boolean isNumeric(String value) {
		return value.matches("\\d+(\\.\\d+)?");
	}

	public static boolean isBoolean(String value) {
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
	}
}

/*
 * Components start at 0 and are filled from a hex string or one at a time by setValueFromString,
 * whose suffixes isColor recognises; getColor always gives full alpha.
 */
package garriRel.Utils;

import android.graphics.Color;

/**
 * Colore RGB opaco. Legge "#RRGGBB" o "0xRRGGBB"; toString() scrive "#RRGGBB".
 */
public class RGBColor {
	private int r = 0, g = 0, b = 0;

	public RGBColor() {
	}

	public RGBColor(String hex) {
		// "#FF8000" gives 0xFF8000, so r=255, g=128, b=0; bits above the sixth digit are masked
		// away, and values over 7FFFFFFF make parseInt throw.
		int value = Integer.parseInt(hex.replaceFirst("^(#|0[xX])", ""), 16);
		r = (value >> 16) & 0xFF;
		g = (value >> 8) & 0xFF;
		b = value & 0xFF;
	}

	public int getColor() {
		return Color.rgb(r, g, b);
	}

	/**
	 * Sets the component named by the id's suffix, e.g. "BgSplashScreen_G" sets green.
	 */
	public void setValueFromString(String id, int value) {
		if (id.endsWith("_R")) r = value;
		else if (id.endsWith("_G")) g = value;
		else if (id.endsWith("_B")) b = value;
	}

	public static boolean isColor(String id) {
		return id.endsWith("_R") || id.endsWith("_G") || id.endsWith("_B");
	}

	@Override
	public String toString() {
		return String.format("#%02X%02X%02X", r, g, b);
	}
}

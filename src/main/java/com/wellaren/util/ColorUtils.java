/*
 * Picks black or white to stand out against a colour, by its weighted luminance.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/** White on a dark colour, black on a light one. */
	public static int getContrastColor(int color) {
		return brightness(color) == -1 ? Color.WHITE : Color.BLACK;
	}

	/** -1 for a dark colour, 1 for a light one, by the colour's perceived luminance. */
	public static int brightness(int color) {
		// For #1A237E this is (299*26 + 587*35 + 114*126) / 1000 = 42, dark, giving white; for
		// #FFEB3B it is 220, light, giving black.
		int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
		return luminance < 128 ? -1 : 1;
	}
}

/*
 * One static helper that resolves a theme attribute against the given context's theme and returns
 * the raw integer data.
 */
package com.ralrelin.medicredits.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values of the current theme's attributes.
 */
public class ThemeHelper {

	/**
	 * The integer value of a theme attribute, e.g. R.attr.font_medium of the applied FontStyle_*.
	 */
	public static int resolveAttribute(Context context, int attr) {
		TypedValue value = new TypedValue();
		// resolveRefs is true, so an attribute that points at another resource is followed to its
		// final value.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}

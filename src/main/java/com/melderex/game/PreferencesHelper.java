/*
 * Returns the named preferences file in private mode, readable only by this app.
 */
package com.melderex.game;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}

package com.melderex.game.ads.util;

import android.content.Context;

import com.melderex.game.PreferencesHelper;

/**
 * Keeps, for each promoted item, its state and the time before which it is not shown again.
 */
public class PromoteHandler {
	private static final String PREFERENCES = "promote_items";

	public static void updateItem(Context context, String id, int state, long time) {
		PreferencesHelper.getPreferences(context, PREFERENCES).edit().putInt(id + ".state", state)
				.putLong(id + ".time", time).commit();
	}

	public static boolean isPostponed(Context context, String id) {
		return PreferencesHelper.getPreferences(context, PREFERENCES).getLong(id + ".time", 0L) > System
				.currentTimeMillis();
	}
}

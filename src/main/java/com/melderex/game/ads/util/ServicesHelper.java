package com.melderex.game.ads.util;

import android.content.Context;

import com.melderex.game.services.CheckUpdateService;

public class ServicesHelper {
	/**
	 * Starts the update and promotion check.
	 */
	public static void start(Context context) {
		CheckUpdateService.checkUpdate(context);
	}
}

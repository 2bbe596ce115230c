/*
 * Reads the id from private preferences. On the first call it generates a random UUID and commits
 * it, so later calls and later runs return the same value.
 */
package com.melderex.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Facts kept across runs: the client id, made once per install.
 */
public class AlpSharedContext {
	private final Context mContext;

	public AlpSharedContext(Context context) {
		mContext = context;
	}

	public String getClientGuid() {
		SharedPreferences prefs = PreferencesHelper.getPreferences(mContext, "alp_shared_context");
		String guid = prefs.getString("client_guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("client_guid", guid).commit();
		}
		return guid;
	}
}

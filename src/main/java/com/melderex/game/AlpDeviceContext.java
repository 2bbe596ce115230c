package com.melderex.game;

import android.content.Context;

import com.melderex.game.rank.MeldeRex;

/**
 * The device facts of the update request (device id, model, Android version), as MeldeRex
 * gathers them.
 */
public class AlpDeviceContext extends MeldeRex {
	public AlpDeviceContext(Context context) {
		initialize(context);
	}
}

package com.melderex.game;

import android.content.Context;

import com.melderex.game.rank.MeldeRex;

/**
 * The app facts of the update request (package name, version code), as MeldeRex gathers them.
 */
public class AlpAppContext extends MeldeRex {
	public AlpAppContext(Context context) {
		initialize(context);
	}
}

package com.melsarix.example;

import android.content.Intent;

import com.melsarix.resources.DialogStartupActivity;

/**
 * The startup screen of an example game. It checks the resources that the asset resources.nrd
 * describes, downloads them into the folder "Example Game" of the external storage when they are
 * missing or damaged, and then starts the game.
 */
public class ExampleStartupActivity extends DialogStartupActivity {

	/** The folder, under the external storage, that holds the game's resources. */
	public static final String RESOURCE_DIRECTORY = "Example Game";

	@Override
	protected Intent getGameIntent() {
		// An explicit intent for the game's own screen, started once the resources are ready.
		return new Intent().setClassName(this, "com.android.FruitNinjiaGL1Activity");
	}

	@Override
	protected String getResourceDirectory() {
		return RESOURCE_DIRECTORY;
	}
}

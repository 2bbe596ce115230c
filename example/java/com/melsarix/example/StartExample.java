/*
 * Swaps ResourceManager's server URLs for a local HTTP server for one run and restores the saved
 * list in the finally block, so the swap does not leak into other tests even when the run throws.
 * External storage is marked mounted first, because the startup screen keeps its resources there.
 */
package com.melsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.android.GameTestBase;
import com.melsarix.resources.ResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StandInServer;

/**
 * Runs the example startup screen against the server stand-in serving example/server, and prints
 * the dialogs it showed, the files it left in its resource folder and the game intent it started.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// Must come before the activity is built, or the startup screen finds no mounted storage
		// to download into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInServer server = new StandInServer(new File("example/server"));
		// Saved before the override so the finally block can put the original list back.
		String[] urls = ResourceManager.getServerUrls();
		// Built from the port the local server reports, so every request goes to that server.
		ResourceManager.setServerUrl("http://127.0.0.1:" + server.port());
		try {
			ExampleStartupActivity activity = Robolectric.buildActivity(ExampleStartupActivity.class).setup().get();
			// Waits until the startup screen finishes, so the printout shows its final state.
			GameTestBase.idleUntil(activity::isFinishing);
			// Only AlertDialogs carry a message; any other shown dialog prints an empty one after
			// its title.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / "
						+ (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : ""));
			}
			// Resolved from the same directory name the activity uses, so it lists exactly what
			// the run left.
			Path folder = ResourceManager.getResourceDirectory(ExampleStartupActivity.RESOURCE_DIRECTORY).toPath();
			// Files.walk holds directory handles open, hence try-with-resources; sorting keeps the
			// listing stable between runs.
			try (Stream<Path> files = Files.walk(folder)) {
				files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println(
						"resource file: " + folder.relativize(file) + " (" + file.toFile().length() + " bytes)"));
			}
			// Null when the activity started nothing, which prints as none.
			Intent game = shadowOf(activity).getNextStartedActivity();
			System.out.println("game started: " + (game == null ? "none" : game.getComponent().getClassName())
					+ ", startup screen finishing: " + activity.isFinishing());
		} finally {
			// Listeners left on the shared ResourceManager instance are dropped so they do not
			// outlive this run.
			ResourceManager.getInstance(null).clearAsyncListeners();
			ResourceManager.setServerUrl(urls);
			server.stop();
		}
	}
}

/*
 * Runs FruitNinjiaGL1Activity on the JVM and prints what the game did at each step. Setup first:
 * the local server acts as HTTP proxy with one update item, and MediaPlayer gets media info. Then
 * the activity goes through setup and its layout is listed. The renderer is driven by hand through
 * surface creation, a change and two frames. Finally the update service the activity asked for is
 * run, the dialog it produced is printed, and everything is torn down.
 */
package com.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderex.game.services.CheckUpdateService;
import com.melsarix.studio.game.Kaka.lower.lite.R;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import stubs.StandInServer;

/**
 * Starts the game on this machine: FruitNinjiaGL1Activity created, started and resumed under
 * Robolectric with the engine stand-in (ShadowGL1Lib), its surface created and changed and the
 * first two frames drawn as the GL thread would, and the update check answered by the server
 * stand-in. Prints what the game did. Run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		// The served folder is empty, so any resource download gets a 404; only the update answer
		// carries data.
		StandInServer server = new StandInServer(Files.createTempDirectory("served").toFile());
		// The proxy properties send requests for the code's fixed host names to this local server.
		server.useAsProxy();
		server.setUpdates("[{\"id\":\"u1\",\"title\":\"Ninja Kaka 1.1\",\"text\":\"A new version is out.\","
				+ "\"link\":\"http://dev.example/ninjakaka.apk\"}]");
		// Every media source reports 60000 ms of duration and no preparation delay, so music can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));

		ActivityController<FruitNinjiaGL1Activity> controller = Robolectric.buildActivity(FruitNinjiaGL1Activity.class)
				.setup();
		FruitNinjiaGL1Activity activity = controller.get();
		ViewGroup main = activity.findViewById(R.id.layout_main);
		System.out.println("layout main:");
		for (int i = 0; i < main.getChildCount(); i++) {
			System.out.println("  " + i + ": " + main.getChildAt(i));
		}
		// The first child of the main layout is taken to be the game's GL view.
		DemoGLSurfaceView view = (DemoGLSurfaceView) main.getChildAt(0);
		System.out.println("view size " + DemoGLSurfaceView.mwidth + "x" + DemoGLSurfaceView.mheight
				+ ", music flag " + ShadowGL1Lib.musicFlag);

		// No GL thread runs here, so the renderer callbacks are called on the test thread with
		// null GL objects; ShadowGL1Lib only records the values passed to it.
		view.mRenderer.onSurfaceCreated(null, null);
		// The view's laid-out size reaches ShadowGL1Lib, which records it as width and height.
		view.mRenderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		System.out.println("surface created: texture slots " + ShadowGL1Lib.textureSlots + ", engine size "
				+ ShadowGL1Lib.width + "x" + ShadowGL1Lib.height);
		view.mRenderer.onDrawFrame(null);
		System.out.println("frame 1: music playing " + FruitNinjiaGL1Activity.mMusic.isPlaying());
		view.mRenderer.onDrawFrame(null);
		System.out.println("frame 2: texture slots " + ShadowGL1Lib.textureSlots);
		System.out.println("frame 2: fruit models " + ShadowGL1Lib.fruitIds.size() + " " + ShadowGL1Lib.fruitIds);
		System.out.println("frame 2: engine running " + ShadowGL1Lib.run);

		// Robolectric records the service start without running it, so the captured intent is used
		// to build and start the service by hand.
		Intent check = shadowOf(activity).getNextStartedService();
		System.out.println("update check started: " + check.getComponent().getClassName());
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class, check).create()
				.startCommand(0, 1).get();
		// The service stopping itself marks the end of the update check and the dialog it may
		// show.
		GameTestBase.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		// null when the check put up no dialog, printed as "none".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update shown: " + (dialog == null ? "none"
				: shadowOf(dialog).getTitle() + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText()));

		FruitNinjiaGL1Activity.mShowHistoryFlag = 1;
		controller.pause().stop().destroy();
		// stop() also clears the proxy properties that useAsProxy() set, so later code in this JVM
		// connects directly.
		server.stop();
	}
}

package com.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.dormerex.managers.game.LeaderboardManager;
import com.melsarix.studio.game.Kaka.lower.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * A fresh engine stand-in and leaderboard service for each test, music that MediaPlayer can
 * prepare, and no LeaderBoardThread left spinning afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	@Before
	public void freshGame() {
		ShadowGL1Lib.reset();
		LeaderboardManager.getInstance().clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
	}

	@After
	public void endLeaderBoardThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread instanceof FruitNinjiaGL1Activity.LeaderBoardThread && thread.isAlive()) {
				FruitNinjiaGL1Activity.mShowHistoryFlag = 1;
				thread.join(100);
			}
		}
		FruitNinjiaGL1Activity.mShowHistoryFlag = 0;
	}

	/** The game created, started and resumed, as the launcher starts it. */
	protected static ActivityController<FruitNinjiaGL1Activity> startGame() {
		return Robolectric.buildActivity(FruitNinjiaGL1Activity.class).setup();
	}

	/** The game's GL view, under the ad layout in layout_main. */
	protected static DemoGLSurfaceView gameView(FruitNinjiaGL1Activity activity) {
		return (DemoGLSurfaceView) ((ViewGroup) activity.findViewById(R.id.layout_main)).getChildAt(0);
	}

	/** Runs the main thread's messages after the background work that posts them. */
	public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

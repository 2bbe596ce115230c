/*
 * Starts the game activity under Robolectric and checks what startup and the first two frames
 * leave in ShadowGL1Lib's fields: the view layout, the music flag, the update-check service,
 * texture slots, screen size, best scores and fruit ids. Each test runs after the reset that
 * GameTestBase performs before every test, and it drives the renderer by calling onSurfaceCreated
 * and onDrawFrame directly, in that order.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.melderex.game.services.CheckUpdateService;
import com.melsarix.studio.game.Kaka.lower.lite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameStartTest extends GameTestBase {
	/**
	 * Inclusive at both ends, so range(0, 12) yields the 13 values 0 through 12, and a from
	 * greater than to gives an empty list.
	 */
	private static List<Integer> range(int from, int to) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			out.add(i);
		}
		return out;
	}

	@Test
	public void createsGameViewUnderAdsAndStartsUpdateCheck() {
		FruitNinjiaGL1Activity activity = startGame().get();
		ViewGroup main = activity.findViewById(R.id.layout_main);
		// Exactly two children: the GL view at index 0 and the ad layout at index 1, after it in
		// child order.
		assertEquals(2, main.getChildCount());
		assertTrue(main.getChildAt(0) instanceof DemoGLSurfaceView);
		assertEquals(R.id.layout_ad, main.getChildAt(1).getId());
		// With nothing stored, the engine gets music flag 1, the default that History.getPlayMusic
		// reports.
		assertEquals(1, ShadowGL1Lib.musicFlag);
		assertEquals(CheckUpdateService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loadsTexturesScoresAndModelsAcrossFirstFrames() {
		History.writeTimeModeScore(RuntimeEnvironment.getApplication(), 120);
		History.writeClassicModeScore(RuntimeEnvironment.getApplication(), 340);
		FruitNinjiaGL1Activity activity = startGame().get();
		DemoGLSurfaceView view = gameView(activity);
		// The view is laid out 480 wide and 800 tall, yet the engine reports width 800 and height
		// 480, so the values arrive swapped.
		view.layout(0, 0, 480, 800);

		view.mRenderer.onSurfaceCreated(null, null);
		// Surface creation loads slots 0 to 12 plus 17 and 18, which is 13 + 2 = 15 slots, as the
		// size check confirms. Comparing TreeSets ignores the order of loading.
		List<Integer> loading = range(0, 12);
		loading.addAll(range(17, 18));
		assertEquals(15, ShadowGL1Lib.textureSlots.size());
		assertEquals(new TreeSet<Integer>(loading), new TreeSet<Integer>(ShadowGL1Lib.textureSlots));
		assertEquals(800, ShadowGL1Lib.width);
		assertEquals(480, ShadowGL1Lib.height);
		// The scores written before the start reach the engine at surface creation.
		assertEquals(120, ShadowGL1Lib.timeBest);
		assertEquals(340, ShadowGL1Lib.classicBest);

		// The first frame starts the music but leaves run at 0.
		view.mRenderer.onDrawFrame(null);
		assertTrue(FruitNinjiaGL1Activity.mMusic.isPlaying());
		assertEquals(0, ShadowGL1Lib.run);

		// The second frame finishes loading: the slots grow to 0–21 (22 values) and fruit ids 0–44
		// arrive. The ids are compared as a List, so their order matters too, and run becomes 1.
		view.mRenderer.onDrawFrame(null);
		assertEquals(22, ShadowGL1Lib.textureSlots.size());
		assertEquals(new TreeSet<Integer>(range(0, 21)), new TreeSet<Integer>(ShadowGL1Lib.textureSlots));
		assertEquals(range(0, 44), ShadowGL1Lib.fruitIds);
		assertEquals(1, ShadowGL1Lib.run);
	}

	/** A stored 0 reaches the engine, and the first frame then leaves the music off. */
	@Test
	public void storedSoundOffKeepsMusicOff() {
		History.writePlayMusic(RuntimeEnvironment.getApplication(), 0);
		FruitNinjiaGL1Activity activity = startGame().get();
		assertEquals(0, ShadowGL1Lib.musicFlag);
		DemoGLSurfaceView view = gameView(activity);
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onDrawFrame(null);
		assertFalse(FruitNinjiaGL1Activity.mMusic.isPlaying());
	}
}

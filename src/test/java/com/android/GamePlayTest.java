/*
 * Tests how FruitNinjiaGL1Activity handles the codes the engine answers with. Each helper queues a
 * code on ShadowGL1Lib and then fires the matching event: a frame draw, a move, a touch up or the
 * back key. The tests then check which sound effects played, what History stored, and which
 * activity or dialog appeared. Every test begins with load(). played() reads and clears the
 * SoundPool shadow, so each call reports only the effects played since the previous one.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dormerex.managers.game.LeaderboardManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.WelcomeActivity;
import com.melsarix.studio.game.Kaka.lower.lite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSoundPool;

public class GamePlayTest extends GameTestBase {
	private ActivityController<FruitNinjiaGL1Activity> controller;
	private FruitNinjiaGL1Activity activity;
	private DemoGLSurfaceView view;

	/** Started, surface created and the three loading frames drawn, with nothing played yet. */
	private void load() {
		// The controller is kept so that lifecycle tests can pause, stop and destroy the activity.
		controller = startGame();
		activity = controller.get();
		view = gameView(activity);
		// A 480x800 layout fires onSizeChanged, which sets DemoGLSurfaceView.mwidth and mheight
		// before the renderer reads them on surface creation.
		view.layout(0, 0, 480, 800);
		// Called directly with null GL objects, so surface creation runs on the test thread.
		view.mRenderer.onSurfaceCreated(null, null);
		for (int i = 0; i < 3; i++) {
			view.mRenderer.onDrawFrame(null);
		}
		// Result discarded: this call only clears what the loading frames played.
		played();
	}

	/** Effect numbers played since the last call. */
	private List<Integer> played() {
		// mSoundPool is package-visible, so the test can reach its Robolectric shadow.
		ShadowSoundPool pool = shadowOf(FruitNinjiaGL1Activity.mSound.mSoundPool);
		List<Integer> out = new ArrayList<Integer>();
		// Effect numbers run 1 to 12, matching sound1 to sound12 in res/raw. Each playback adds
		// its number once, so the list is grouped by number and not by play order: two plays of
		// effect 3 and one of effect 1 give [1, 3, 3].
		for (int i = 1; i <= 12; i++) {
			int res = activity.getResources().getIdentifier("sound" + i, "raw", activity.getPackageName());
			for (int n = pool.getResourcePlaybacks(res).size(); n > 0; n--) {
				out.add(i);
			}
		}
		// Clearing means the next call reports only newer plays.
		pool.clearPlayed();
		return out;
	}

	private void frame(int code) {
		// Queued before drawing, so the renderer gets this code on the very next frame.
		ShadowGL1Lib.renderCodes.add(code);
		view.mRenderer.onDrawFrame(null);
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// Fails the test if the view does not consume the event.
		assertTrue(view.dispatchTouchEvent(event));
		event.recycle();
	}

	private void move(int code, float x, float y) {
		ShadowGL1Lib.scrollCodes.add(code);
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	private void tap(int code) {
		ShadowGL1Lib.touchUpCodes.add(code);
		// Where the tap lands does not matter here; only the queued code is checked.
		touch(MotionEvent.ACTION_UP, 1, 1);
	}

	/** Whether the back key was consumed, with the engine answering code. */
	private boolean back(int code) {
		ShadowGL1Lib.backCodes.add(code);
		// onKeyDown is called directly, skipping the key dispatch chain. True means the activity
		// consumed the key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertWelcomeOpenedAndScoresSubmitted() {
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Expects exactly two boards, classic first, holding the 340 and 120 that storeScores
		// wrote.
		List<GameLeaderboard> boards = LeaderboardManager.getInstance().getLeaderboards(activity.getPackageName());
		assertEquals(2, boards.size());
		assertEquals("YOUR_CLASSIC_LEADERBOARD_ID", boards.get(0).leaderboardId);
		assertEquals(340, boards.get(0).bestScore);
		assertEquals("YOUR_TIME_LEADERBOARD_ID", boards.get(1).leaderboardId);
		assertEquals(120, boards.get(1).bestScore);
		// Cleared so these submissions do not carry into the next check or test.
		LeaderboardManager.getInstance().clear();
	}

	private void storeScores() {
		History.writeClassicModeScore(activity, 340);
		History.writeTimeModeScore(activity, 120);
	}

	@Test
	public void frameSoundCodes() {
		load();
		// With sound on, frame code 1 plays effect 5 and code 3 plays effect 4.
		frame(0x1);
		assertEquals(List.of(5), played());
		frame(0x3);
		assertEquals(List.of(4), played());
		// Tap code 0 turns sound off, after which frame code 1 plays nothing.
		tap(0x0);
		frame(0x1);
		assertEquals(List.of(), played());
	}

	/** Code 2 ticks sound 6 at once and then once a second, five times in all. */
	@Test
	public void frameCountdownTicksFiveTimes() throws InterruptedException {
		load();
		long start = System.currentTimeMillis();
		frame(0x2);
		int ticks = played().size();
		// Stops at five ticks or after 8 seconds, whichever comes first. Frames keep being drawn
		// while it waits.
		while (ticks < 5 && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(10);
			view.mRenderer.onDrawFrame(null);
			ticks += played().size();
		}
		assertEquals(5, ticks);
		// Five ticks one second apart span at least four seconds; 3900 allows 100 ms of timer
		// slack.
		assertTrue(System.currentTimeMillis() - start >= 3900);
		// Drawing for another 1.1 seconds checks that no sixth tick follows.
		for (long end = System.currentTimeMillis() + 1100; System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			view.mRenderer.onDrawFrame(null);
		}
		assertEquals(List.of(), played());
	}

	@Test
	public void frameScoreAndModeCodes() {
		load();
		// These are the best scores the engine reports; frame code 0x10 copies them into History.
		GL1Lib.nativeSetTimeModeBestScore(150);
		GL1Lib.nativeSetClassicModeBestScore(420);
		frame(0x10);
		assertEquals(150, History.getTimeModeScore(activity));
		assertEquals(420, History.getClassicModeScore(activity));

		// Code 0x30 sets the game mode from the leader flag: flag 0 gives mode 0, and flag 1 gives
		// mode 8.
		History.writeLeaderflag(activity, 0);
		frame(0x30);
		assertEquals(0, ShadowGL1Lib.gameMode);
		History.writeLeaderflag(activity, 1);
		frame(0x30);
		assertEquals(8, ShadowGL1Lib.gameMode);
	}

	@Test
	public void frameCodeOpensLeaderboardOnce() throws Exception {
		load();
		frame(0x20);
		// Waits until the activity resets mShowHistoryFlag, which marks the open as handled.
		idleUntil(() -> FruitNinjiaGL1Activity.mShowHistoryFlag == 0);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean the leaderboard opened twice.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void swipeSendsSegmentsAndPlaysTheirSounds() {
		load();
		// The down event passes its point to the engine as the start of the swipe.
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals(10f, ShadowGL1Lib.touchDown[0], 0);
		assertEquals(20f, ShadowGL1Lib.touchDown[1], 0);
		// A move sends the segment from the previous point to the new one, here (10,20) to
		// (15,22), and move code 1 plays effect 2.
		move(1, 15, 22);
		assertEquals(List.of(10f, 20f, 15f, 22f), List.of(ShadowGL1Lib.scroll[0], ShadowGL1Lib.scroll[1],
				ShadowGL1Lib.scroll[2], ShadowGL1Lib.scroll[3]));
		assertEquals(List.of(2), played());
		// The next segment starts at the previous end, x 15, and ends at y 40.
		move(4, 30, 40);
		assertEquals(15f, ShadowGL1Lib.scroll[0], 0);
		assertEquals(40f, ShadowGL1Lib.scroll[3], 0);
		// Pairs of move code and expected effect. Codes 3 and 8 both play effect 3.
		int[][] codeToSound = { { 2, 1 }, { 3, 3 }, { 4, 7 }, { 5, 8 }, { 6, 9 }, { 7, 10 }, { 8, 3 }, { 11, 11 },
				{ 12, 12 } };
		// Clears the effect played by move code 4 above, so the table starts clean.
		played();
		for (int[] pair : codeToSound) {
			move(pair[0], 1, 1);
			assertEquals("code " + pair[0], List.of(pair[1]), played());
		}
		// Codes 10 and 0 play nothing and start no activity.
		move(10, 1, 1);
		move(0, 1, 1);
		assertEquals(List.of(), played());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Code 9 also plays sound 3 with sound on; with sound off it still opens the leaderboard. */
	@Test
	public void swipeCode9OpensLeaderboardWhateverTheSound() {
		load();
		storeScores();
		move(9, 1, 1);
		assertEquals(List.of(3), played());
		assertWelcomeOpenedAndScoresSubmitted();
		// Tap code 0 turns sound off. Move code 1 would normally play effect 2, so the silence
		// afterwards confirms this.
		tap(0x0);
		move(9, 1, 1);
		move(1, 1, 1);
		assertEquals(List.of(), played());
		assertWelcomeOpenedAndScoresSubmitted();
	}

	@Test
	public void tapLowNibbleSetsSoundAndMusic() {
		load();
		// -253 is 0xFFFFFF03 in two's complement, so its low bits read as 3. The test expects
		// music on, stored as 1, with no effect played.
		tap(-253);
		assertEquals(1, History.getPlayMusic(activity));
		assertTrue(FruitNinjiaGL1Activity.mMusic.isPlaying());
		assertEquals(List.of(), played());

		// Code 0 stores 0 and stops the music. Code 1 stores 1 and restarts it looping.
		tap(0x0);
		assertEquals(0, History.getPlayMusic(activity));
		assertFalse(FruitNinjiaGL1Activity.mMusic.isPlaying());
		tap(0x1);
		assertEquals(1, History.getPlayMusic(activity));
		assertTrue(FruitNinjiaGL1Activity.mMusic.isPlaying());
		assertTrue(FruitNinjiaGL1Activity.mMusic.isLooping());

		// For codes 2 and 4 to 8, the tap code itself is stored and one effect plays.
		int[][] codeToSound = { { 2, 4 }, { 4, 3 }, { 5, 3 }, { 6, 7 }, { 7, 8 }, { 8, 9 } };
		for (int[] pair : codeToSound) {
			tap(pair[0]);
			assertEquals("code " + pair[0], pair[0], History.getPlayMusic(activity));
			assertEquals("code " + pair[0], List.of(pair[1]), played());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// These codes neither start an activity nor show a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tapLeaderboardAndExitCodes() {
		load();
		storeScores();
		// Tap code 0x13 plays effect 3 and opens the leaderboard. Code 0x10 opens it too but plays
		// nothing.
		tap(0x13);
		assertEquals(List.of(3), played());
		assertWelcomeOpenedAndScoresSubmitted();
		tap(0x10);
		assertEquals(List.of(), played());
		assertWelcomeOpenedAndScoresSubmitted();

		// Tap code 0x20 shows a dialog titled with the game's name.
		tap(0x20);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ninja Kaka", shadowOf(dialog).getTitle());
	}

	@Test
	public void tapStoresLeaderFlagOnItsThread() throws Exception {
		load();
		// The flag is written off the test thread, so the test waits for it. Code 0x30 stores 0,
		// and code 0x40 stores 1.
		tap(0x30);
		idleUntil(() -> History.getLeaderflag(activity) == 0);
		assertEquals(0, History.getLeaderflag(activity));
		tap(0x40);
		idleUntil(() -> History.getLeaderflag(activity) == 1);
		assertEquals(1, History.getLeaderflag(activity));
	}

	@Test
	public void tapOpensMarketPageOrSearch() {
		load();
		// Makes startActivity throw for intents nothing resolves, so the fallback path runs.
		shadowOf(activity.getApplication()).checkActivities(true);
		String pkg = "com.melsarix.studio.game.Kaka.pro";
		Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pkg))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Only the search intent resolves at first, so the details page fails and the activity
		// falls back to search.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(search,
				ShadowResolveInfo.newResolveInfo("Market", "market.app", "market.app.Search"));
		tap(0x50);
		assertEquals(search.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// Once the details intent resolves it is used directly, and no second intent follows.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details,
				ShadowResolveInfo.newResolveInfo("Market", "market.app", "market.app.Details"));
		tap(0x50);
		assertEquals(details.getData(), shadowOf(activity).getNextStartedActivity().getData());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backKeyCodes() {
		load();
		// Back code 2 plays effect 4 and leaves the key unconsumed.
		assertFalse(back(2));
		assertEquals(List.of(4), played());
		// In action mode 1, code 1 also leaves the key unconsumed, whereas in mode 0 it asks
		// before exit.
		GL1Lib.nativeSetActionMode(1);
		assertFalse(back(1));
		GL1Lib.nativeSetActionMode(0);
		// Code 3 plays nothing and shows no dialog.
		assertFalse(back(3));
		assertEquals(List.of(), played());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		load();
		assertTrue(back(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ninja Kaka", shadowOf(dialog).getTitle());
		// The negative button keeps the activity. Idling the main looper runs the click handling
		// that the dialog posts.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		assertTrue(back(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsHiddenOnlyInModes3And13() {
		load();
		View ad = activity.findViewById(R.id.layout_ad);
		// Each mode is set, then a touch down refreshes the ad layout: modes 3 and 13 hide it, and
		// modes 0 and 8 show it.
		int[][] modeToVisibility = { { 3, View.GONE }, { 0, View.VISIBLE }, { 13, View.GONE }, { 8, View.VISIBLE } };
		for (int[] pair : modeToVisibility) {
			GL1Lib.nativeSetGameMode(pair[0]);
			touch(MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals("mode " + pair[0], pair[1], ad.getVisibility());
		}
	}

	@Test
	public void pauseStopsMusicAndDestroySavesAndReleases() {
		load();
		controller.pause();
		assertFalse(FruitNinjiaGL1Activity.mMusic.isPlaying());
		GL1Lib.nativeSetTimeModeBestScore(150);
		GL1Lib.nativeSetClassicModeBestScore(420);
		// A stale 5 is written so the later check shows that destroy rewrote the setting to 1, the
		// value in effect.
		History.writePlayMusic(activity, 5);
		controller.stop().destroy();
		assertEquals(150, History.getTimeModeScore(activity));
		assertEquals(420, History.getClassicModeScore(activity));
		assertEquals(1, History.getPlayMusic(activity));
		// END shows the MediaPlayer was released, and ShadowGL1Lib.done shows the engine was shut
		// down.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(FruitNinjiaGL1Activity.mMusic).getState());
		assertTrue(ShadowGL1Lib.done);
	}
}

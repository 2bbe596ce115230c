/*
 * Covers the leaderboard path from the game's touch handling to WelcomeActivity, and the results
 * that OnLineLeaderboardManager reports. The first test queues a touch-up code so that a tap
 * starts WelcomeActivity. That activity fills its text view from background work, so the test
 * idles the main looper until the text appears. The second test drives three managers one after
 * another and collects each callback's state and list into one flat list.
 */
package com.dormerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.FruitNinjiaGL1Activity;
import com.android.GameTestBase;
import com.android.History;
import com.android.ShadowGL1Lib;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.WelcomeActivity;
import com.dormerex.sdk.game.businese.impl.OnLineLeaderboardManager;
import com.melsarix.studio.game.Kaka.lower.lite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaderboardTest extends GameTestBase {
	@Test
	public void leaderboardTapOpensBoardsWithHistoryScores() throws Exception {
		FruitNinjiaGL1Activity game = startGame().get();
		History.writeClassicModeScore(game, 120);
		History.writeTimeModeScore(game, 45);
		// Queues 0x10 among ShadowGL1Lib's touch-up codes, so the ACTION_UP dispatched below is
		// handled as a tap that opens the boards.
		ShadowGL1Lib.touchUpCodes.add(0x10);
		ViewGroup main = game.findViewById(R.id.layout_main);
		long now = SystemClock.uptimeMillis();
		main.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
		TextView text = (TextView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		// The text is posted to the main thread after background work, so the test waits for a
		// colon, which shows that the scores have been filled in.
		idleUntil(() -> text.getText().toString().contains(":"));
		// Each line pairs a leaderboard id with the score written to History: classic 120, then
		// time 45.
		assertEquals("YOUR_CLASSIC_LEADERBOARD_ID: 120\nYOUR_TIME_LEADERBOARD_ID: 45\n", text.getText().toString());
	}

	@Test
	public void loadReportsServerErrorNoDataAndSuccessWithTheList() throws Exception {
		List<Object> got = new ArrayList<>();
		LoadListListener<GameLeaderboard> listener = new LoadListListener<GameLeaderboard>() {
			public void onLoadBegin() {
			}

			public void onLoadCancel() {
			}

			public void onLoadComplete(List<GameLeaderboard> list, LoadState state) {
				got.add(state);
				got.add(list);
			}
		};
		// A null package gives ServerError with a null list. "game" with nothing submitted gives
		// NoData with an empty list. The third pass submits a score first, so "game" then gives
		// Success.
		String[] packages = { null, "game", "game" };
		for (int i = 0; i < packages.length; i++) {
			if (i == 2) {
				LeaderboardCenter.submitScore("g", "best", 7);
			}
			OnLineLeaderboardManager manager = new OnLineLeaderboardManager(packages[i]);
			manager.setLoadListListener(listener);
			manager.loadLeaderboards();
			// Each callback adds two entries, so after pass i the list holds 2i + 2 entries: 2,
			// then 4, then 6.
			int size = 2 * i + 2;
			idleUntil(() -> got.size() == size);
		}
		assertEquals(LoadState.ServerError, got.get(0));
		assertNull(got.get(1));
		assertEquals(LoadState.NoData, got.get(2));
		assertEquals(0, ((List<?>) got.get(3)).size());
		assertEquals(LoadState.Success, got.get(4));
		GameLeaderboard board = (GameLeaderboard) ((List<?>) got.get(5)).get(0);
		// The submitted leaderboard id and score come back on the first board of the list.
		assertEquals("best: 7", board.leaderboardId + ": " + board.bestScore);
	}
}

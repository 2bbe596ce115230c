/*
 * Uses a single TextView as the whole screen, picks the package whose leaderboards to show, and
 * starts an OnLineLeaderboardManager load with itself as listener. The manager then reports
 * through the three callbacks, which set the loading message, the cancel message or the final
 * result. The package comes from SharePackageManager and falls back to this app's own when that is
 * null or empty.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.SharePackageManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.businese.impl.OnLineLeaderboardManager;

import java.util.List;

/**
 * The leaderboard screen: loads the leaderboards of the shared package (this app's own when none
 * is set) and lists each board with its best score.
 */
public class WelcomeActivity extends Activity implements LoadListListener<GameLeaderboard> {
	private TextView mText;

	/**
	 * Used with an Activity context: startActivity from other contexts needs
	 * FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, WelcomeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before the load starts, since every callback writes to it.
		mText = new TextView(this);
		setContentView(mText);
		String packageName = SharePackageManager.getSharePackage();
		if (TextUtils.isEmpty(packageName)) {
			packageName = getPackageName();
		}
		OnLineLeaderboardManager manager = new OnLineLeaderboardManager(packageName);
		// Set before loadLeaderboards, which reports through this listener.
		manager.setLoadListListener(this);
		manager.loadLeaderboards();
	}

	@Override
	public void onLoadBegin() {
		mText.setText("Loading leaderboards...");
	}

	@Override
	public void onLoadCancel() {
		mText.setText("Loading cancelled.");
	}

	@Override
	public void onLoadComplete(List<GameLeaderboard> list, LoadState state) {
		// Any state other than the two failures counts as success and lists the boards.
		if (state == LoadState.ServerError) {
			mText.setText("The leaderboard service is not available.");
		} else if (state == LoadState.NoData) {
			mText.setText("No leaderboards yet.");
		} else {
			StringBuilder text = new StringBuilder();
			// Each board is one line: id A with score 340 gives "A: 340" and a newline. An empty
			// list leaves the text blank.
			for (GameLeaderboard board : list) {
				text.append(board.leaderboardId).append(": ").append(board.bestScore).append('\n');
			}
			mText.setText(text);
		}
	}
}

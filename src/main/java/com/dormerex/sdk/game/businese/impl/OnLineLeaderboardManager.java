/*
 * Loads game leaderboards for one package name off the UI thread and reports the outcome to an
 * optional listener. loadLeaderboards starts a new AsyncTask that asks the LeaderboardManager
 * singleton for the list. The task's callbacks read the listener field when they run, so a
 * listener set after loading starts still receives them.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardManager;
import com.dormerex.model.GameLeaderboard;

import java.util.List;

public class OnLineLeaderboardManager {

	private LoadListListener<GameLeaderboard> mLoadListListener;

	private final String mPackageName;

	public OnLineLeaderboardManager(String packageName) {
		mPackageName = packageName;
	}

	public void loadLeaderboards() {
		// Each call builds a fresh task, because an AsyncTask instance can execute only once.
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.execute(mPackageName);
	}

	public void setLoadListListener(
			LoadListListener<GameLeaderboard> loadListListener) {
		this.mLoadListListener = loadListListener;
	}

	private class DownloadTask extends AsyncTask<String, Void, List<GameLeaderboard>> {

		@Override
		protected List<GameLeaderboard> doInBackground(String... params) {
			String packageName = params[0];
			LeaderboardManager leaderboardManager = LeaderboardManager
					.getInstance();
			List<GameLeaderboard> gamesList = leaderboardManager
					.getLeaderboards(packageName);
			return gamesList;
		}

		@Override
		protected void onPreExecute() {
			if (mLoadListListener != null)
				mLoadListListener.onLoadBegin();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (mLoadListListener != null)
				mLoadListListener.onLoadCancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<GameLeaderboard> result) {
			if (mLoadListListener != null) {
				// A null list is reported as ServerError, an empty one as NoData, anything else as
				// Success, and the list is passed through in every case.
				if (result == null) {
					mLoadListListener.onLoadComplete(result,
							LoadState.ServerError);
				} else if (result.size() == 0) {
					mLoadListListener
							.onLoadComplete(result, LoadState.NoData);
				} else {
					mLoadListListener.onLoadComplete(result, LoadState.Success);
				}
			}
		}
	}
}

package com.dormerex.managers.game;

/**
 * Stand-in for the online leaderboard service's score submission: hands the score to the
 * in-process LeaderboardManager stand-in.
 */
public class LeaderboardCenter {
	public static void submitScore(String gameId, String leaderboardId, int score) {
		LeaderboardManager.getInstance().submit(gameId, leaderboardId, score);
	}
}

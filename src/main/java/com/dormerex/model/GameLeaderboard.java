package com.dormerex.model;

/**
 * One leaderboard of a game and the best score submitted to it.
 */
public class GameLeaderboard {
	public String gameId;
	public String leaderboardId;
	public int bestScore;
}

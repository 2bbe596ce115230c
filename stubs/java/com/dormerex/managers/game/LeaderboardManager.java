package com.dormerex.managers.game;

import com.dormerex.model.GameLeaderboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online leaderboard service (a game's server, which is not rebuilt here). It
 * keeps each board's best submitted score in this process and hands the boards back.
 */
public class LeaderboardManager {
	private static final LeaderboardManager sInstance = new LeaderboardManager();

	private final Map<String, GameLeaderboard> mBoards = new LinkedHashMap<String, GameLeaderboard>();

	public static LeaderboardManager getInstance() {
		return sInstance;
	}

	/** Forgets every board, as a newly started service. */
	public synchronized void clear() {
		mBoards.clear();
	}

	synchronized void submit(String gameId, String leaderboardId, int score) {
		GameLeaderboard board = mBoards.get(gameId + "/" + leaderboardId);
		if (board == null) {
			board = new GameLeaderboard();
			board.gameId = gameId;
			board.leaderboardId = leaderboardId;
			board.bestScore = score;
			mBoards.put(gameId + "/" + leaderboardId, board);
		} else if (score > board.bestScore) {
			board.bestScore = score;
		}
	}

	/**
	 * The boards kept so far; null, as for an unknown game, when no package is named.
	 */
	public synchronized List<GameLeaderboard> getLeaderboards(String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return null;
		}
		return new ArrayList<GameLeaderboard>(mBoards.values());
	}
}

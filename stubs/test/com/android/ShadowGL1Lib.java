package com.android;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library NinJiaGL1, the game's C++ engine and renderer, which is not
 * rebuilt here. As a Robolectric shadow of GL1Lib it takes every native call of every run: it keeps
 * what it is given and hands it back from the matching getters. The codes that the engine computes
 * from touches and frames are the ones queued here; with none queued it answers "nothing happened"
 * (-253 for a touch-up, 0 otherwise).
 */
@Implements(GL1Lib.class)
public class ShadowGL1Lib {
	public static int musicFlag, gameMode, actionMode, run, classicBest, timeBest, width, height;
	public static boolean memoryAvailable, done;
	public static float[] touchDown, scroll;
	public static final List<Integer> textureSlots = new ArrayList<Integer>();
	public static final List<Integer> fruitIds = new ArrayList<Integer>();
	public static final Deque<Integer> touchUpCodes = new ArrayDeque<Integer>();
	public static final Deque<Integer> scrollCodes = new ArrayDeque<Integer>();
	public static final Deque<Integer> renderCodes = new ArrayDeque<Integer>();
	public static final Deque<Integer> backCodes = new ArrayDeque<Integer>();

	static {
		reset();
	}

	/** Forgets everything, as a freshly loaded engine. */
	public static void reset() {
		musicFlag = gameMode = actionMode = run = classicBest = timeBest = width = height = 0;
		memoryAvailable = true;
		done = false;
		touchDown = scroll = null;
		for (java.util.Collection<?> list : List.of(textureSlots, fruitIds, touchUpCodes, scrollCodes, renderCodes, backCodes)) {
			list.clear();
		}
	}

	private static int next(Deque<Integer> codes, int none) {
		Integer code = codes.poll();
		return code == null ? none : code;
	}

	@Implementation
	protected static void __staticInitializer__() {
		// The real class loads libNinJiaGL1.so here.
	}

	@Implementation
	protected static void nativeSetMusicFlag(int flag) {
		musicFlag = flag;
	}

	@Implementation
	protected static int nativeGetGameMode() {
		return gameMode;
	}

	@Implementation
	protected static int nativeSetGameMode(int mode) {
		return gameMode = mode;
	}

	@Implementation
	protected static int nativeGetActionMode() {
		return actionMode;
	}

	@Implementation
	protected static void nativeSetActionMode(int mode) {
		actionMode = mode;
	}

	@Implementation
	protected static int nativeGetRun() {
		return run;
	}

	@Implementation
	protected static void nativeSetRun() {
		run = 1;
	}

	@Implementation
	protected static int nativeGetClassicModeBestScore() {
		return classicBest;
	}

	@Implementation
	protected static int nativeSetClassicModeBestScore(int score) {
		return classicBest = score;
	}

	@Implementation
	protected static int nativeGetTimeModeBestScore() {
		return timeBest;
	}

	@Implementation
	protected static int nativeSetTimeModeBestScore(int score) {
		return timeBest = score;
	}

	@Implementation
	protected static int nativeInitGLEnvironment(int w, int h) {
		width = w;
		height = h;
		return 0;
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		width = w;
		height = h;
	}

	@Implementation
	protected static int nativeLoadTextureStream(byte[] data, int length, int slot) {
		textureSlots.add(slot);
		return 0;
	}

	@Implementation
	protected static void nativeLoadFruit(byte[] data, int id, int pieceType, byte red, byte green, byte blue) {
		fruitIds.add(id);
	}

	@Implementation
	protected static int nativeCheckMemoryAvalable() {
		return memoryAvailable ? 1 : 0;
	}

	@Implementation
	protected static void nativeTouchDown(float x, float y) {
		touchDown = new float[] { x, y };
	}

	@Implementation
	protected static int nativeTouchScroll(float x0, float y0, float x1, float y1) {
		scroll = new float[] { x0, y0, x1, y1 };
		return next(scrollCodes, 0);
	}

	@Implementation
	protected static int nativeTouchUp(float x, float y) {
		return next(touchUpCodes, -253);
	}

	@Implementation
	protected static int nativeRender() {
		return next(renderCodes, 0);
	}

	@Implementation
	protected static int nativeTellPlayerBack() {
		return next(backCodes, 0);
	}

	@Implementation
	protected static void nativeDone() {
		done = true;
	}
}

package com.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melsarix.studio.game.Kaka.lower.lite.R;

/**
 * Sound effects 1-12 from res/raw in a SoundPool, and the background music through the
 * MediaPlayer the caller hands in (which is null when MediaPlayer.create could not prepare it).
 */
public class Sound {
	private static final int[] EFFECTS = { R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4,
			R.raw.sound5, R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10,
			R.raw.sound11, R.raw.sound12 };

	final SoundPool mSoundPool;
	private final int[] mSoundIds = new int[EFFECTS.length + 1];

	public Sound(Context context) {
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < EFFECTS.length; i++) {
			mSoundIds[i + 1] = mSoundPool.load(context, EFFECTS[i], 1);
		}
	}

	/**
	 * Plays effect 1-12 with loop as SoundPool takes it (0 once, -1 forever) and volume in tenths.
	 * Returns the stream id, 0 when nothing played.
	 */
	public int play(int sound, int loop, int volume) {
		float v = Math.min(volume / 10f, 1f);
		return mSoundPool.play(mSoundIds[sound], v, v, 1, loop, 1f);
	}

	public void playMusic(MediaPlayer music, boolean loop) {
		if (music != null) {
			music.setLooping(loop);
			music.start();
		}
	}

	/** Pauses and rewinds, so that a later playMusic starts the music again. */
	public void stopMusic(MediaPlayer music) {
		if (music != null && music.isPlaying()) {
			music.pause();
			music.seekTo(0);
		}
	}

	public void releaseMusic(MediaPlayer music) {
		if (music != null) {
			music.release();
		}
	}

	public void release() {
		mSoundPool.release();
	}
}

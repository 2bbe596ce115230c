package com.melsarix.resources;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * The sound manager of the application.
 * <p>
 * A sound file is identified by its index in the sound path list instead of
 * its path.
 */
public class SoundManager {
	// Sound pool
	private final SoundPool mSoundPool;

	// Whether sound is enabled.
	private boolean mSoundEnabled = true;

	// Sound path list
	private final SparseArray<String> mSoundPaths;

	// Sound ID
	private final SparseIntArray mSoundIDs;

	// Background music stream ID list.
	private final SparseIntArray mBGMStreamIDs;

	// The managed resources.
	private final ManagedResources mManagedResources;

	/**
	 * Initialize sound manager with indexed sound paths.
	 * 
	 * @param resources
	 *            The managed resources the sound files are loaded from.
	 * @param maxStream
	 *            Maximum number of simultaneous streams.
	 * @param soundPaths
	 *            Index array. The index of sound path should be sequential.
	 */
	public SoundManager(ManagedResources resources, int maxStream,
			SparseArray<String> soundPaths) {
		if (resources == null) {
			throw new IllegalArgumentException("resources may not be null.");
		}

		if (soundPaths == null) {
			throw new IllegalArgumentException("soundPaths may not be null.");
		}

		mManagedResources = resources;
		// The sounds play on the music stream. maxStream caps how many sounds play at once, and
		// the 0 is SoundPool's quality argument.
		mSoundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
		// The caller's array is kept as is, not copied, so later changes to it change which file
		// an index loads.
		mSoundPaths = soundPaths;
		// The size is only the starting capacity; these maps grow as indexes are loaded or played.
		mSoundIDs = new SparseIntArray(soundPaths.size());
		mBGMStreamIDs = new SparseIntArray(soundPaths.size());
	}

	/**
	 * Initialize sound manager, the sound path index will be assigned
	 * automatically from the array position.
	 * 
	 * @param resources
	 *            The managed resources the sound files are loaded from.
	 * @param maxStream
	 *            Maximum number of simultaneous streams.
	 * @param soundPaths
	 *            Sound paths.
	 */
	public SoundManager(ManagedResources resources, int maxStream,
			String[] soundPaths) {
		if (resources == null) {
			throw new IllegalArgumentException("resources may not be null.");
		}

		if (soundPaths == null) {
			throw new IllegalArgumentException("soundPaths may not be null.");
		}

		mManagedResources = resources;
		mSoundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
		SparseArray<String> paths = new SparseArray<String>();

		// Each path's index is its array position, so {"a.ogg", "b.ogg"} maps 0 to a.ogg and 1 to
		// b.ogg.
		int i = 0;
		for (String path : soundPaths) {
			paths.put(i++, path);
		}
		mSoundPaths = paths;
		mSoundIDs = new SparseIntArray(mSoundPaths.size());
		mBGMStreamIDs = new SparseIntArray(mSoundPaths.size());
	}

	/**
	 * Enable or disable sound.
	 * 
	 * @param soundEnabled
	 *            true if enable, false otherwise. Check
	 *            {@link SoundManager#isSoundEnabled()}
	 */
	public void setSoundEnabled(boolean soundEnabled) {
		this.mSoundEnabled = soundEnabled;
	}

	/**
	 * 
	 * @return true if sound is enabled.
	 */
	public boolean isSoundEnabled() {
		return this.mSoundEnabled;
	}

	/**
	 * Get sound pool.
	 * 
	 * @see {@link SoundPool}
	 */
	public SoundPool getSoundPool() {
		return this.mSoundPool;
	}

	/**
	 * Load the sound file(designated by <code>soundPath</code>) into the sound
	 * pool.
	 * 
	 * @param soundIndex
	 *            The index of the sound file.
	 * @param priority
	 *            Sound priority. currently not used, just use default - 1
	 * 
	 * @return Sound ID of the loaded sound.
	 * 
	 * @see {@link SoundManager#unloadSound(int)}
	 */
	public final int loadSound(int soundIndex, int priority) {
		if (this.mSoundPool == null) {
			throw new IllegalArgumentException(
					"You haven't enable sound pool. Please call enableSoundPool first.");
		}
		// SoundPool.load returns at once while decoding continues, so playing straight after this
		// call can fail and give stream ID 0.
		int soundID = this.mSoundPool.load(this.mManagedResources
				.getResourceFile(this.mSoundPaths.get(soundIndex)).toString(),
				priority);

		// The ID is cached per index so playSE and playBGM load each file once. Loading an index
		// again overwrites the cached ID without unloading the old sound.
		this.mSoundIDs.put(soundIndex, soundID);

		return soundID;
	}

	/**
	 * Load sound with the default priority.
	 * 
	 * @param soundIndex
	 */
	public final int loadSound(int soundIndex) {
		return loadSound(soundIndex, 1);
	}

	/**
	 * Unload a sound from sound pool.
	 * 
	 * @param soundID
	 *            Sound ID. Sound ID is the value returned by
	 *            {@link SoundPool#load(java.io.FileDescriptor, long, long, int)}
	 *            or {@link SoundPool#load(java.lang.String, int)} methods.
	 * 
	 * @return True if the sound is successfully unloaded, false if the sound
	 *         was already unloaded.
	 * 
	 * @see {@link SoundPool#unload(int)}
	 */
	protected final boolean unloadSoundByID(int soundID) {
		return this.mSoundPool.unload(soundID);
	}

	/**
	 * Unload sound.
	 * 
	 * @param soundIndex
	 */
	public final boolean unloadSound(int soundIndex) {
		// For an index that was never loaded this reads 0, and unloading ID 0 returns false.
		int soundID = this.mSoundIDs.get(soundIndex);
		// The cache entry goes before the unload, so no unloaded ID stays cached even when unload
		// fails.
		this.mSoundIDs.delete(soundIndex);
		return unloadSoundByID(soundID);
	}

	/**
	 * Play a sound.
	 * 
	 * @param soundID
	 *            Sound ID. Sound ID is the value returned by
	 *            {@link SoundPool#load(java.io.FileDescriptor, long, long, int)}
	 *            or {@link SoundPool#load(java.lang.String, int)} methods.
	 * @param leftVolume
	 *            Left volume value (range = 0.0 to 1.0)
	 * @param rightVolume
	 *            Right volume value (range = 0.0 to 1.0)
	 * @param priority
	 *            Stream priority (0 = lowest priority)
	 * @param loop
	 *            Loop mode (0 = no loop, -1 = loop forever)
	 * @param rate
	 *            Playback rate (1.0 = normal playback, range 0.5 to 2.0)
	 * 
	 * @see {@link SoundPool#play(int, float, float, int, int, float)}
	 */
	protected final int playSoundByID(int soundID, float leftVolume,
			float rightVolume, int priority, int loop, float rate) {
		if (this.mSoundPool == null) {
			throw new IllegalArgumentException(
					"You haven't enable sound pool. Please call enableSoundPool first.");
		}

		int streamID = this.mSoundPool.play(soundID, leftVolume, rightVolume,
				priority, loop, rate);

		return streamID;
	}

	/**
	 * Play sound by sound ID.
	 * 
	 * @param soundID
	 * @param volume
	 * @param priority
	 * @param loop
	 * @param rate
	 * 
	 * @see {@link SoundManager#playSoundByID(int, float, float, int, int, float)}
	 */
	protected final int playSoundByID(int soundID, float volume, int priority,
			int loop, float rate) {
		return playSoundByID(soundID, volume, volume, priority, loop, rate);
	}

	/**
	 * Play sound by sound ID.
	 * 
	 * @param soundID
	 * @param volume
	 * @param priority
	 * @param loop
	 * 
	 * @see {@link SoundManager#playSoundByID(int, float, float, int, int, float)}
	 */
	protected final int playSoundByID(int soundID, float volume, int priority,
			int loop) {
		return playSoundByID(soundID, volume, volume, priority, loop, 1.0f);
	}

	/**
	 * Play sound by sound ID. Call this method to play sound effect.
	 * 
	 * <p style="color:red">
	 * - Note!
	 * <ul>
	 * <li>When play effect sound, it will <b>ALWAYS</b> play the sound once!
	 * </li>
	 * </ul>
	 * </p>
	 * 
	 * @param soundID
	 * @param volume
	 * @param priority
	 * 
	 * @see {@link SoundManager#playSoundByID(int, float, float, int, int, float)}
	 */
	protected final int playSoundByID(int soundID, float volume, int priority) {
		return playSoundByID(soundID, volume, volume, priority, 0, 1.0f);
	}

	/**
	 * Load sound if necessary and play it.
	 * 
	 * @param soundIndex
	 *            The index of the sound file, as same as
	 *            {@link SoundManager#loadSound(int)}
	 * @param volume
	 *            Sound volume.
	 * @param priority
	 *            Stream priority.
	 * @param rate
	 *            Stream play rate, as same
	 *            {@link SoundPool#play(int, float, float, int, int, float)}
	 * 
	 * @return The stream ID of the sound.
	 */
	public int playBGM(int soundIndex, float volume, int priority, float rate) {
		// Background music.
		int streamID = this.mBGMStreamIDs.get(soundIndex);

		// A nonzero stream ID means this index was started and not stopped. It is resumed, not
		// started again, so there is never a second looping copy. Volume, priority and rate are
		// ignored in this branch, and resuming a stream that is not paused has no effect.
		if (streamID != 0) {
			resumeSoundByID(streamID);
		} else {
			// -1 marks "not loaded", because the default of 0 would be taken for a real sound ID.
			int soundID = this.mSoundIDs.get(soundIndex, -1);
			if (-1 == soundID) {
				soundID = loadSound(soundIndex);
			}
			// Loop -1 repeats until stopBGM or pauseBGM.
			streamID = playSoundByID(soundID, volume, volume, priority, -1,
					rate);

			// A failed play is stored as 0, which reads as "not playing", so the next call tries
			// to play again without reloading.
			this.mBGMStreamIDs.put(soundIndex, streamID);
		}

		return streamID;
	}

	/**
	 * Pause background music, use this.
	 * 
	 * @param soundIndex
	 */
	public final void pauseBGM(int soundIndex) {
		// The entry stays, so the next playBGM resumes from where it paused.
		int streamID = this.mBGMStreamIDs.get(soundIndex);
		if (streamID != 0) {
			pauseSoundByID(streamID);
		}
	}

	/**
	 * Stop play background music.
	 * 
	 * @param soundIndex
	 */
	public final void stopBGM(int soundIndex) {
		int streamID = this.mBGMStreamIDs.get(soundIndex);
		if (streamID != 0) {
			stopSoundByID(streamID);
			// A stopped stream cannot be resumed, so its ID is dropped and the next playBGM starts
			// a new stream.
			this.mBGMStreamIDs.delete(soundIndex);
		}
	}

	/**
	 * Set the playback rate of a stream.
	 * 
	 * @param streamID
	 * @param rate
	 *            Playback rate (1.0 = normal playback, range 0.5 to 2.0)
	 * 
	 * @see {@link SoundPool#setRate(int, float)}
	 */
	protected void setSoundRateByID(int streamID, float rate) {
		this.mSoundPool.setRate(streamID, rate);
	}

	/**
	 * Set the playback rate of background music.
	 * 
	 * @param soundIndex
	 * @param rate
	 * 
	 * @see {@link SoundManager#setSoundRateByID(int, float)}
	 */
	public final void setBGMRate(int soundIndex, float rate) {
		int streamID = this.mBGMStreamIDs.get(soundIndex);
		if (streamID != 0) {
			setSoundRateByID(streamID, rate);
		}
	}

	/**
	 * Set the volume of both channels of a stream.
	 * 
	 * @param streamID
	 * @param volume
	 * 
	 * @see {@link SoundPool#setVolume(int, float, float)}
	 */
	protected void setSoundVolumeByID(int streamID, float volume) {
		this.mSoundPool.setVolume(streamID, volume, volume);
	}

	/**
	 * Set volume for background music.
	 * 
	 * @param soundIndex
	 * @param volume
	 */
	public final void setBGMVolume(int soundIndex, float volume) {
		int streamID = this.mBGMStreamIDs.get(soundIndex);
		if (streamID != 0) {
			setSoundVolumeByID(streamID, volume);
		}
	}

	/**
	 * Set the priority of a stream.
	 * 
	 * @param streamID
	 *            the stream ID to set priority
	 * @param priority
	 *            the new priority for the sound stream
	 * 
	 * @see {@link SoundPool#setPriority(int, int)}
	 */
	protected final void setSoundPriorityByID(int streamID, int priority) {
		this.mSoundPool.setPriority(streamID, priority);
	}

	/**
	 * Set the priority of background music.
	 * 
	 * @param soundIndex
	 * @param priority
	 */
	public final void setBGMPriority(int soundIndex, int priority) {
		int streamID = this.mBGMStreamIDs.get(soundIndex);
		if (streamID != 0) {
			setSoundPriorityByID(streamID, priority);
		}
	}

	/**
	 * Set the loop mode of a stream.
	 * 
	 * @param streamID
	 * @param loop
	 *            Loop mode (0 = no loop, -1 = loop forever)
	 */
	protected final void setSoundLoopByID(int streamID, int loop) {
		this.mSoundPool.setLoop(streamID, loop);
	}

	/**
	 * Load sound if necessary and play it once as a sound effect.
	 * 
	 * @param soundIndex
	 * @param volume
	 * @param priority
	 * @param rate
	 * @return The stream ID of the sound.
	 */
	public int playSE(int soundIndex, float volume, int priority, float rate) {
		// Effect streams are not recorded, so they can only be controlled through the returned
		// stream ID. Loop 0 plays the sound once. With sound disabled nothing plays and 0 is
		// returned, as SoundPool does for a failed play.
		if (!this.mSoundEnabled) {
			return 0;
		}
		int soundID = this.mSoundIDs.get(soundIndex, -1);
		if (-1 == soundID) {
			soundID = loadSound(soundIndex);
		}
		int streamID = playSoundByID(soundID, volume, volume, priority, 0, rate);

		return streamID;
	}

	/**
	 * Pause sound by stream ID.
	 * 
	 * @param streamID
	 *            The stream ID to pause.
	 * 
	 * @see {@link SoundManager#resumeSoundByID(int)},
	 *      {@link SoundPool#pause(int)}
	 */
	protected final void pauseSoundByID(int streamID) {
		this.mSoundPool.pause(streamID);
	}

	/**
	 * Resume sound by stream ID.
	 * 
	 * @param streamID
	 * 
	 * @see {@link SoundManager#pauseSoundByID(int)},
	 *      {@link SoundPool#resume(int)}
	 */
	protected final void resumeSoundByID(int streamID) {
		this.mSoundPool.resume(streamID);
	}

	/**
	 * Stop sound by stream ID.
	 * 
	 * @param streamID
	 * 
	 * @see {@link SoundPool#stop(int)}
	 */
	protected final void stopSoundByID(int streamID) {
		this.mSoundPool.stop(streamID);
	}

}

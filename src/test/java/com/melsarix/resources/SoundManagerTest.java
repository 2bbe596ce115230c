/*
 * Tests SoundManager against Robolectric's ShadowSoundPool. The manager is built over
 * ManagedResources with a pool of 4 and two sound paths addressed by index. Each check reads the
 * shadow's playback records for a path resolved through the same ManagedResources, then compares
 * sound ids, loop counts, volume and stream ids.
 */
package com.melsarix.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private ManagedResources resources;
    private SoundManager sounds;
    private ShadowSoundPool pool;

    @Before
    public void createSounds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        resources = new ManagedResources("Example Game");
        // Index 0 is the click effect and index 1 the theme music; playSE and playBGM take these
        // indices.
        sounds = new SoundManager(resources, 4, new String[] {"sounds/click.wav", "music/theme.ogg"});
        pool = shadowOf(sounds.getSoundPool());
    }

    private List<Playback> played(String path) {
        // The shadow records playbacks by the file path the pool loaded, so the path is resolved
        // the same way SoundManager resolves it.
        return pool.getPathPlaybacks(resources.getResourceFile(path).getPath());
    }

    @Test
    public void effectIsLoadedOnceFromTheResourcesAndPlayedOnce() {
        sounds.playSE(0, 1f, 1, 1f);
        sounds.playSE(0, 0.5f, 1, 1f);

        List<Playback> clicks = played("sounds/click.wav");
        assertEquals(2, clicks.size());
        // Equal sound ids show that the second play reused the sound loaded by the first instead
        // of loading the file again.
        assertEquals(clicks.get(0).soundId, clicks.get(1).soundId);
        // SoundPool loop 0 means one play with no repeats.
        assertEquals(0, clicks.get(1).loop);
        // The second call's 0.5 reaches the pool as the left volume.
        assertEquals(0.5f, clicks.get(1).leftVolume, 0f);

        sounds.setSoundEnabled(false);
        // While disabled, playSE returns 0 and adds no playback, so the count stays at 2.
        assertEquals(0, sounds.playSE(0, 1f, 1, 1f));
        assertEquals(2, played("sounds/click.wav").size());
    }

    @Test
    public void musicLoopsResumesWhenPausedAndPlaysAnewWhenStopped() {
        int stream = sounds.playBGM(1, 1f, 1, 1f);
        sounds.pauseBGM(1);
        // Playing paused music resumes the same stream: the id matches and no new playback is
        // recorded.
        assertEquals(stream, sounds.playBGM(1, 1f, 1, 1f));
        assertEquals(1, played("music/theme.ogg").size());
        // A loop of -1 makes SoundPool repeat until stopped.
        assertEquals(-1, played("music/theme.ogg").get(0).loop);

        sounds.stopBGM(1);
        sounds.playBGM(1, 1f, 1, 1f);
        // After stopBGM the stream is gone, so playing again records a second playback.
        assertEquals(2, played("music/theme.ogg").size());
    }
}

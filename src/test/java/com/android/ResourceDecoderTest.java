/*
 * Exercises ResourceDecoder's three loaders. Assets and raw resources come back as byte arrays
 * with a matching length field, and images come back as pixel arrays of width times height. Each
 * loader throws IllegalArgumentException for a null context.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melsarix.studio.game.Kaka.lower.lite.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourceDecoderTest extends GameTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void readsAssetsAndRawResources() throws Exception {
		ResourceDecoder.RawInfo asset = ResourceDecoder.decodeAssets(app, "ninja.png");
		// The asset is compared byte for byte with the same file in the source tree.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/ninja.png")), asset.data);
		assertEquals(asset.data.length, asset.length);

		ResourceDecoder.RawInfo raw = ResourceDecoder.decodeRaw(app, R.raw.bomb);
		assertEquals("model bomb\n", new String(raw.data, "US-ASCII"));
		// The raw text is 11 ASCII bytes with the trailing newline included, so length counts
		// bytes.
		assertEquals(11, raw.length);

		// A missing asset yields null rather than an exception.
		assertNull(ResourceDecoder.decodeAssets(app, "missing.png"));
	}

	@Test
	public void decodesImagePixelsOnlyWithMemory() {
		ResourceDecoder.ImageInfo image = ResourceDecoder.decodeImage(app, android.R.drawable.ic_dialog_alert);
		// The array holds one element per pixel.
		assertEquals(image.width * image.height, image.data.length);
		assertTrue(image.width > 0 && image.height > 0);

		// Once ShadowGL1Lib reports no memory available, decoding the same drawable yields null.
		ShadowGL1Lib.memoryAvailable = false;
		assertNull(ResourceDecoder.decodeImage(app, android.R.drawable.ic_dialog_alert));
	}

	@Test
	public void refusesNullContext() {
		assertThrows(IllegalArgumentException.class, () -> ResourceDecoder.decodeImage(null, R.raw.bomb));
		assertThrows(IllegalArgumentException.class, () -> ResourceDecoder.decodeAssets(null, "ninja.png"));
		assertThrows(IllegalArgumentException.class, () -> ResourceDecoder.decodeRaw(null, R.raw.bomb));
	}
}

/*
 * Tests MeldeRexRank's rank request through StandInServer set up as the HTTP proxy, as well as the
 * request's argument checks. Also tests how MeldeRex gathers device and app facts with and without
 * ANDROID_ID and phone-state permission, and that MeldeRexSecurityUtil's encrypt is undone by
 * decrypt. The server is stopped after each test that started one.
 */
package com.melderex.game.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		// Only the first test starts a server; the other tests leave the field null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void rankRequestReturnsTheServersEntries() throws Exception {
		server = new StandInServer(Files.createTempDirectory("served").toFile());
		server.useAsProxy();
		Map<String, String> entries = new LinkedHashMap<>();
		entries.put("rank", "3");
		entries.put("total", "250");
		server.setRanking(entries);
		// The same one-entry map is passed as both of the last two arguments.
		Map<String, String> keys = Map.of("level", "2");
		// Map.equals ignores order, so the answer only needs the same keys and values that the
		// server was given.
		Map<?, ?> answer = MeldeRexRank.getRankJson(context, "game.pkg", "1", "980", null, "device-7", keys, keys);
		assertEquals(entries, answer);
	}

	@Test
	public void rankRequestNeedsDevicePackageVersionAndScore() {
		// Columns are device id, package, version and score. Each row blanks one of them, with an
		// empty string or null, and every one of these calls must return null.
		String[][] calls = { { "", "p", "1", "5" }, { "d", null, "1", "5" }, { "d", "p", "", "5" }, { "d", "p", "1", null } };
		for (String[] c : calls) {
			assertNull(MeldeRexRank.getRankJson(context, c[1], c[2], c[3], "u", c[0], null, null));
		}
	}

	@Test
	public void initializeGathersDeviceAndAppFacts() {
		MeldeRex none = new MeldeRex();
		none.initialize(context);
		// With no ANDROID_ID setting, the device id falls back to "Emulator".
		assertEquals("Emulator", none.getDeviceId());
		// Each check below uses a new MeldeRex, initialized after the setting or permission has
		// changed.
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		MeldeRex rex = new MeldeRex();
		rex.initialize(context);
		assertEquals("a1b2", rex.getDeviceId());
		assertEquals(Build.MODEL, rex.getDeviceMode());
		assertEquals(Build.VERSION.RELEASE, rex.getAndroidVersion());
		assertEquals("com.melsarix.studio.game.Kaka.lower.lite", rex.getPackageName());
		// The package's version code reads as the string "1" here.
		assertEquals("1", rex.getVersiongCode());

		// With phone-state permission the telephony id is taken, but only when the device has one.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MeldeRex noRadio = new MeldeRex();
		noRadio.initialize(context);
		assertEquals("a1b2", noRadio.getDeviceId());
		// Once the TelephonyManager has an id, that id takes precedence over ANDROID_ID.
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
		MeldeRex phone = new MeldeRex();
		phone.initialize(context);
		assertEquals("imei-1", phone.getDeviceId());
	}

	@Test
	public void encryptAndDecryptInvertEachOther() throws Exception {
		String text = "did=Emulator*name=忍者 Kåka*score=980";
		// The text mixes non-ASCII characters and separators. The first check pairs a key-only
		// encrypt with the server's decrypt. The second round-trips with seed 4711 and "dev". The
		// third shows that the two-argument decrypt reads text encrypted with seed 19870626.
		assertEquals(text, StandInServer.decrypt(MeldeRexSecurityUtil.encrypt(text, "Ranking"), "Ranking"));
		assertEquals(text, MeldeRexSecurityUtil.decrypt(MeldeRexSecurityUtil.encrypt(text, 4711L, "dev"), 4711L, "dev"));
		assertEquals(text, MeldeRexSecurityUtil.decrypt(MeldeRexSecurityUtil.encrypt(text, 19870626L, "dev"), "dev"));
	}
}

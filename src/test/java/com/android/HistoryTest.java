/*
 * Checks that History's six values have fixed defaults and that, once written, they persist in the
 * shared preferences file "record", by reading them back through a second context for the same
 * package.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends GameTestBase {
	/** Every value has its default until written, then reads back from a new context on "record". */
	@Test
	public void keepsEveryValueInRecord() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0, History.getTimeModeScore(app));
		assertEquals(0, History.getClassicModeScore(app));
		assertEquals(1, History.getPlayMusic(app));
		assertEquals(1, History.getLeaderflag(app));
		assertEquals(0, History.getNotice(app));
		assertNull(History.getNickName(app));

		History.writeTimeModeScore(app, 120);
		History.writeClassicModeScore(app, 340);
		History.writePlayMusic(app, 0);
		History.writeLeaderflag(app, 0);
		History.writeNotice(app, 1);
		History.writeNickName(app, "kaka");

		// A separate package context reads the same private preferences, so the values read back
		// must have come from storage and not from the first context object.
		Context other = app.createPackageContext(app.getPackageName(), 0);
		assertEquals(120, History.getTimeModeScore(other));
		assertEquals(340, History.getClassicModeScore(other));
		assertEquals(0, History.getPlayMusic(other));
		assertEquals(0, History.getLeaderflag(other));
		assertEquals(1, History.getNotice(other));
		assertEquals("kaka", History.getNickName(other));
		// Exactly six keys, one per value, so no write leaves an extra entry.
		assertEquals(6, other.getSharedPreferences("record", Context.MODE_PRIVATE).getAll().size());
	}
}

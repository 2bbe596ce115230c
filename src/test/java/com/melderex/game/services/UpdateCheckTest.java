/*
 * Checks the update and promotion flow that the game's onCreate starts. CheckUpdateService fetches
 * JSON through StandInServer acting as the HTTP proxy and then stops itself, after which the game
 * shows an update dialog followed by a promotion dialog holding an image ad. Other tests run the
 * same intent twice to reach the unchanged-config path, and point the proxy at a closed port so
 * the request fails. They also drive PromoteShow directly to test the ad's click handling and the
 * holding back of an item. The proxy properties are cleared after each test so they never reach
 * the next one.
 */
package com.melderex.game.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.android.FruitNinjiaGL1Activity;
import com.android.GameTestBase;
import com.melderex.game.defaultads.DefaultImageAdView;
import com.melderex.game.promote.PromoteShow;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

public class UpdateCheckTest extends GameTestBase {
	/**
	 * A JSON array with one update item; its title and text fill the dialog, and its link is what
	 * the positive button opens.
	 */
	private static final String UPDATE = "[{\"id\":\"u1\",\"title\":\"Ninja Kaka 1.1\",\"text\":\"A new version is out.\","
			+ "\"link\":\"http://dev.example/kaka.apk\"}]";
	/**
	 * Unlike the update item, this one has an image, which is fetched through the proxy from the
	 * served folder.
	 */
	private static final String PROMOTION = "[{\"id\":\"p1\",\"title\":\"More\",\"text\":\"Try our other game\","
			+ "\"link\":\"market://details?id=other.game\",\"image\":\"http://dev.example/ads.png\"}]";

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Copies the app's ads.png into a temporary folder that the server serves, so the promotion's
	 * image request finds it, and installs the update and promotion replies.
	 */
	private void serve() throws Exception {
		File folder = Files.createTempDirectory("served").toFile();
		Files.copy(Paths.get("src/main/assets/ads.png"), new File(folder, "ads.png").toPath());
		server = new StandInServer(folder);
		server.useAsProxy();
		server.setUpdates(UPDATE);
		server.setPromotions(PROMOTION);
	}

	/** Runs the check the game's onCreate asked for until it stops itself. */
	private static void runCheck(Intent check) throws Exception {
		// Creates the service and delivers one start command with start id 1, as the system would
		// deliver the intent.
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class, check).create()
				.startCommand(0, 1).get();
		// idleUntil gives up quietly after 500 rounds, so this assertion is what fails the test
		// when the service never stops itself.
		idleUntil(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** The update dialog and then the promotion dialog, shown from index first on. */
	private static void assertShown(FruitNinjiaGL1Activity game, int first) throws Exception {
		// Waits for two dialogs beyond the first ones; first lets a second check skip past the
		// dialogs shown by an earlier one.
		idleUntil(() -> ShadowDialog.getShownDialogs().size() == first + 2);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		AlertDialog update = (AlertDialog) shown.get(first);
		assertEquals("Ninja Kaka 1.1", shadowOf(update).getTitle());
		assertEquals("A new version is out.", shadowOf(update).getMessage());
		// The looper is idled after the click so that the started activity is recorded before it
		// is read.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://dev.example/kaka.apk"), open.getData());
		AlertDialog promotion = (AlertDialog) shown.get(first + 1);
		assertEquals("Try our other game", shadowOf(promotion).getMessage());
		DefaultImageAdView ad = (DefaultImageAdView) shadowOf(promotion).getView();
		// The ad holds the downloaded bitmap, which is expected to be 256 pixels wide.
		assertEquals(256, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void gameStartShowsUpdateAndPromotion() throws Exception {
		serve();
		FruitNinjiaGL1Activity game = startGame().get();
		// The intent that onCreate started is taken here and replayed through runCheck.
		Intent check = shadowOf(game).getNextStartedService();
		assertEquals(CheckUpdateService.class.getName(), check.getComponent().getClassName());
		runCheck(check);
		assertShown(game, 0);
	}

	@Test
	public void unchangedConfigIsShownAgainFromTheCache() throws Exception {
		serve();
		FruitNinjiaGL1Activity game = startGame().get();
		Intent check = shadowOf(game).getNextStartedService();
		runCheck(check);
		// Waits for the first check's two dialogs before running the same intent again, so the
		// second pair lands at indexes 2 and 3.
		idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
		runCheck(check);
		assertShown(game, 2);
	}

	@Test
	public void failedRequestShowsNothing() throws Exception {
		int closed;
		// Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
		// connecting through the proxy is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		FruitNinjiaGL1Activity game = startGame().get();
		runCheck(shadowOf(game).getNextStartedService());
		// The failed request ends the service, as runCheck verified, without showing any dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void adClickOpensLinkOrToastsAndPostponesItem() throws Exception {
		// A plain Activity is enough for PromoteShow to build its dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This item has no image field, unlike PROMOTION.
		String item = "{\"id\":\"p1\",\"text\":\"Try\",\"link\":\"market://details?id=other.game\"}";
		new PromoteShow().showPromote(activity, item);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		DefaultImageAdView ad = (DefaultImageAdView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();

		// With activity checking on, no activity is found for the market link, so the click shows
		// a toast and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ad.performClick();
		assertEquals("Market application donot installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With activity checking off, the same click starts ACTION_VIEW on the link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		ad.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("market://details?id=other.game"), open.getData());

		// Held back now; a later item still shows, after where p1's would have.
		new PromoteShow().showPromote(activity, item);
		// p2 is the same item with a different id and text.
		new PromoteShow().showPromote(activity, item.replace("p1", "p2").replace("Try", "Other"));
		idleUntil(() -> ShadowDialog.getShownDialogs().size() > 1);
		// Exactly two dialogs: p1's first showing and p2's, so showing p1 again added none.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("Other", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

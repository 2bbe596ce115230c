/*
 * Runs ExampleStartupActivity against real downloads from the local server set up by the base
 * class. Each test first decides what is served: the published package, nothing, a file that is
 * not a zip, or no network at all. It then builds the activity and runs the main looper with
 * idleUntil until a dialog state appears. Afterwards it presses Retry or Quit and checks whether
 * the game activity was started or the screen finished.
 */
package com.melsarix.resources;

import static com.android.GameTestBase.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melsarix.example.ExampleStartupActivity;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The startup screens, run through the example's ExampleStartupActivity. */
public class StartupActivityTest extends ServedResourcesTestBase {
    /**
     * Class name the started intent must name once resources are ready.
     */
    private static final String GAME = "com.android.FruitNinjiaGL1Activity";

    @Test
    public void showsCheckingThenDownloadProgressThenStartsTheGame() throws Exception {
        publish();
        // Each request first asks the proxy selector; holding it there holds the download back,
        // as a slow network would, until the screen has shown its progress.
        CountDownLatch network = new CountDownLatch(1);
        // The default ProxySelector is JVM-wide, so it is saved and put back in finally for other
        // tests.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // The wait is bounded at 10 seconds, so a test that never counts down still
                    // lets the request go ahead rather than hanging.
                    network.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
                // A direct connection, since the server listens on 127.0.0.1.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            ExampleStartupActivity activity = Robolectric.buildActivity(ExampleStartupActivity.class).setup().get();
            // Two dialogs shown means the check finished and the download began; the request is
            // still held by the latch.
            idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            ProgressDialog checking = (ProgressDialog) shown.get(0);
            ProgressDialog download = (ProgressDialog) shown.get(1);
            assertEquals("Checking resources...", shadowOf(checking).getMessage());
            // The checking dialog is dismissed once the download dialog takes over.
            assertFalse(checking.isShowing());
            assertEquals("Downloading game resources, please wait...", shadowOf(download).getMessage());
            assertTrue(download.isShowing());

            // Releases the held request so the download can run to the end.
            network.countDown();
            idleUntil(activity::isFinishing);
            // Both max and progress equal the zip's byte count, so the bar counted every
            // downloaded byte.
            int size = (int) Files.size(EXAMPLE.resolve(PACKAGE + "/1.zip"));
            assertEquals(size, download.getMax());
            assertEquals(size, download.getProgress());
            assertFalse(download.isShowing());
            assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            // Counting down again is harmless at zero and releases the waiting thread if an
            // assertion failed before the first countDown.
            network.countDown();
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void missingPackageOffersRetryThatLoadsAgain() throws Exception {
        // Nothing is published, so the server answers 404 for the package.
        ExampleStartupActivity activity = startUntilMessage();
        assertEquals("Failed to donwload resource package, or some of the resources is corrupted. Please retry again.",
                message());
        // Publishes first, then retries, so the second attempt finds the package and the game
        // starts.
        retryStartsTheGame(activity);
    }

    @Test
    public void brokenPackageOffersRetryThatChecksAgain() throws Exception {
        // The download succeeds, but the served bytes are not a zip, so the failure comes after
        // downloading.
        serveBrokenPackage();
        startUntilMessage();
        assertTrue(message(), message().startsWith("Failed to donwload resource.\n"));

        AlertDialog error = alert();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a Retry/Quit alert that is a different object from the one clicked, meaning
        // the whole run failed a second time.
        idleUntil(() -> alert() != null && alert() != error);
        // Two "Checking resources..." dialogs prove that Retry started the check again rather than
        // only the download. getMessage returns a CharSequence, hence toString.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog
                && "Checking resources...".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())).count());
    }

    @Test
    public void lostNetworkOffersQuitThatCloses() throws Exception {
        // Set before the activity is built, so its first network check already sees no connection.
        noNetwork();
        ExampleStartupActivity activity = startUntilMessage();
        assertEquals("It seemed that we can't  connect to the network. Please review your network configuration and try again.",
                message());

        // The negative button is Quit.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Quitting finishes the screen without starting the game.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void titledProgressDialogIsShownAndTrackedSoItCanBeDismissed() {
        // Only create() runs, so the lifecycle stops before start and resume and the dialog
        // helpers are exercised on their own.
        ExampleStartupActivity activity = Robolectric.buildActivity(ExampleStartupActivity.class).create().get();
        activity.showDialog("Loading", "Unpacking levels...", true, false);
        // dismissDialog acts on this tracked field, which is why the test reads it back.
        ProgressDialog dialog = activity.mDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Unpacking levels...", shadowOf(dialog).getMessage());

        activity.dismissDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAGameIntentStartingTheGameFails() throws Exception {
        publish();
        // With the package published, the check passes and the activity goes on to start the game,
        // which this activity cannot supply an intent for.
        ActivityController<DialogStartupActivity> controller = Robolectric.buildActivity(DialogStartupActivity.class);
        // setup() and the idling both sit inside the lambda, because the exception can surface
        // during setup or from a task the looper runs later.
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> {
            controller.setup();
            idleUntil(controller.get()::isFinishing);
        });
        assertEquals("You must specify a game intent (returned by getGameIntent()) in order to start the game.",
                thrown.getMessage());
    }

    private static ExampleStartupActivity startUntilMessage() throws InterruptedException {
        ExampleStartupActivity activity = Robolectric.buildActivity(ExampleStartupActivity.class).setup().get();
        // Returns once any Retry/Quit dialog is showing, whatever its message.
        idleUntil(() -> alert() != null);
        return activity;
    }

    /** The Retry/Quit dialog on show, or null. */
    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it has to be excluded explicitly. Only the latest
        // dialog is checked, and only while it is showing.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    private static String message() {
        // Callers use this only after alert() has returned a dialog; with none showing, shadowOf
        // receives null.
        return shadowOf(alert()).getMessage().toString();
    }

    private void retryStartsTheGame(ExampleStartupActivity activity) throws Exception {
        // Publishing before the click means the retried download finds the package.
        publish();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

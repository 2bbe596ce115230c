/*
 * Before each test, storage is mounted, the ResourceManager singleton is cleared through
 * reflection, and a StandInServer starts on an empty temporary folder. The saved URL list is then
 * swapped for the server's local address. Tests fill the folder with publish() or
 * serveBrokenPackage() and drive the main looper with idle(). Afterwards listeners are cleared and
 * the singleton is dropped again, so the next test builds a fresh manager. The saved URLs go back
 * and the server stops.
 */
package com.melsarix.resources;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/**
 * Mounted external storage, a fresh ResourceManager, and the server stand-in on an empty folder
 * that publish() fills with the example's package. Puts the server URL back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedResourcesTestBase {
    /**
     * Name of the package folder both under EXAMPLE and under the served root, so a request for
     * PACKAGE/1.zip finds the zip that publish() copied.
     */
    static final String PACKAGE = "com.melsarix.studio.game.Kaka.lower.lite";
    static final String DIR = "Example Game";
    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    static final Path EXAMPLE = Paths.get("example/server");
    static final String[] ENTRIES = {"readme.txt", "levels/level1.txt", "sounds/click.wav"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The server maps each request path onto this folder, so what is written here is what the code
     * under test can download.
     */
    File served;
    private StandInServer server;
    /**
     * Captured before setServerUrl replaces the list and restored in stopServer, so the override
     * does not outlive the test.
     */
    private String[] urls;

    @Before
    public void startServer() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without this, getInstance would hand back the manager built by an earlier test, with its
        // state and listeners.
        ReflectionHelpers.setStaticField(ResourceManager.class, "sInstance", null);
        served = temp.newFolder("served");
        server = new StandInServer(served);
        // Must come before the next line, which overwrites the value being saved.
        urls = ResourceManager.getServerUrls();
        // The server bound port 0, so the real port is only known from port() after it starts.
        ResourceManager.setServerUrl("http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Listeners registered during the test are removed before the instance is dropped, so none
        // are left on the discarded manager.
        ResourceManager.getInstance(RuntimeEnvironment.getApplication()).clearAsyncListeners();
        ReflectionHelpers.setStaticField(ResourceManager.class, "sInstance", null);
        ResourceManager.setServerUrl(urls);
        server.stop();
    }

    /** Puts the example's package zip and its unpacked entries on the server. */
    void publish() throws IOException {
        // Files.walk visits a directory before its contents, so each createDirectories runs before
        // the copies into it. The first path is EXAMPLE itself, which relativizes to an empty path
        // and resolves to the served root.
        try (Stream<Path> paths = Files.walk(EXAMPLE)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // For example, example/server/PACKAGE/1.zip becomes served/PACKAGE/1.zip.
                Path copy = served.toPath().resolve(EXAMPLE.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    // A second publish() in the same test overwrites files instead of failing
                    // because they already exist.
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Puts a package on the server that is no zip. */
    void serveBrokenPackage() throws IOException {
        Files.createDirectories(served.toPath().resolve(PACKAGE));
        // Written where publish() would place the package zip, so the download succeeds but the
        // bytes cannot be unpacked.
        Files.write(served.toPath().resolve(PACKAGE + "/1.zip"), "not a zip".getBytes("UTF-8"));
    }

    static byte[] example(String path) throws IOException {
        // Reads the expected bytes of one package file from the source copy, for comparison with
        // what was downloaded.
        return Files.readAllBytes(EXAMPLE.resolve(PACKAGE).resolve(path));
    }

    /** No active network, as on a device with none. */
    static void noNetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        // Runs only the tasks already queued on the main looper. Work posted later by background
        // threads needs another call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

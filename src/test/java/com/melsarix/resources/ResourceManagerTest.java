/*
 * Tests ResourceManager's handling of a versioned resource package published by
 * ServedResourcesTestBase: downloading, resuming and re-downloading the zip, unpacking it,
 * checking and repairing single entries, and the errors reported for a missing network, an
 * unpackable package or a bad descriptor. A proxy listener records each ResourceLoadingListener
 * call as a string of the method name and its plain arguments, so each test compares the exact
 * order of callbacks. Loading runs asynchronously, so tests call idle() before asserting.
 */
package com.melsarix.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourceManagerTest extends ServedResourcesTestBase {
    private final List<String> events = new ArrayList<>();
    private int progress;
    private ResourceManager manager;
    private long zipSize;

    /** Listens as a game would, noting each call with its plain arguments; progress is kept apart. */
    @Before
    public void listen() {
        // The published zip's size in bytes, which the download callbacks report both as the total
        // and as the amount downloaded.
        zipSize = EXAMPLE.resolve(PACKAGE + "/1.zip").toFile().length();
        manager = ResourceManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addAsyncListener((ResourceLoadingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ResourceLoadingListener.class}, (proxy, method, args) -> {
                    // Object methods such as equals and hashCode are answered by the test
                    // instance, so the proxy still works wherever the manager compares or stores
                    // listeners.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    StringBuilder event = new StringBuilder(method.getName());
                    // A ResourceEntry adds its path, a Throwable its message, a ManagedResources
                    // nothing, and anything else its string value, so events compare as plain
                    // text.
                    for (Object arg : args) {
                        if (arg instanceof ResourceEntry) {
                            event.append(' ').append(((ResourceEntry) arg).getPath());
                        } else if (arg instanceof Throwable) {
                            event.append(' ').append(((Throwable) arg).getMessage());
                        } else if (!(arg instanceof ManagedResources)) {
                            event.append(' ').append(arg);
                        }
                    }
                    // Only the latest progress value is kept, so the event list does not depend on
                    // how many progress steps occur.
                    if (method.getName().equals("onDownloadProgressChanged")) {
                        progress = (Integer) args[0];
                    } else {
                        events.add(event.toString());
                    }
                    return null;
                }));
    }

    private List<String> packageDownload() {
        // The order a full package load reports: checking starts, package 0 begins, the download
        // covers zipSize bytes, the package ends with true, and checking finishes.
        return Arrays.asList("onStartCheckingResources", "onBeginDownloadResourcePackage 0",
                "onDownloadBegin " + zipSize, "onDownloadEnd " + zipSize + " " + zipSize,
                "onEndDownloadPackage true", "onFinishCheckingResources");
    }

    /** Loads with a package file already in place and expects the whole package to arrive sound. */
    private void loadsThePackage() throws IOException {
        ManagedResources resources = manager.loadResource(DIR, null, true);
        idle();

        assertEquals(packageDownload(), events);
        // One unpacked entry matching the example source shows that the package arrived sound.
        assertArrayEquals(example("1/readme.txt"), Files.readAllBytes(resources.getResourceFile("readme.txt").toPath()));
    }

    @Test
    public void loadDownloadsUnpacksAndVerifiesThePackage() throws Exception {
        publish();
        ManagedResources resources = manager.loadResource(DIR, null, true);
        idle();

        assertEquals(packageDownload(), events);
        // The last progress value equals the zip size, so progress counts bytes.
        assertEquals(zipSize, progress);
        for (String entry : ENTRIES) {
            File file = resources.getResourceFile(entry);
            assertArrayEquals(entry, example("1/" + entry), Files.readAllBytes(file.toPath()));
            // Every unpacked file carries the same fixed modification time.
            assertEquals(entry, 1700000000000L, file.lastModified());
        }
        assertTrue(resources.isDownloaded(PACKAGE, 1));
        // The zip itself is gone once it has been unpacked.
        assertFalse(resources.getResourcePackage().exists());
        // Checking the entries' checksums leaves none of them open.
        String folder = resources.getResourceDirectory().getCanonicalPath();
        // Lists this process's open descriptors through /proc/self/fd, which is Linux-specific.
        // Links that cannot be read map to an empty string and never match the folder.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException e) {
                    return "";
                }
            }).filter(target -> target.startsWith(folder)).count());
        }
    }

    @Test
    public void secondLoadRedownloadsOnlyTheInvalidEntry() throws Exception {
        publish();
        ManagedResources resources = manager.loadResource(DIR, null, true);
        idle();
        File readme = resources.getResourceFile("readme.txt");
        byte[] damaged = Files.readAllBytes(readme.toPath());
        damaged[0] ^= 1; // same size, other checksum
        Files.write(readme.toPath(), damaged);
        events.clear();

        // Reloading the existing ManagedResources checks its entries against the descriptor
        // instead of fetching the package again.
        manager.loadResource(resources, true);
        idle();

        long size = readme.length();
        // Only readme.txt is fetched, with its size reported as total and as downloaded, and no
        // package or start-checking callbacks appear.
        assertEquals(Arrays.asList("onBeginDownloadResourceEntry readme.txt 0 1", "onDownloadBegin " + size,
                "onDownloadEnd " + size + " " + size, "onEndDownloadResourceEntry readme.txt true",
                "onFinishCheckingResources"), events);
        assertArrayEquals(example("1/readme.txt"), Files.readAllBytes(readme.toPath()));
    }

    @Test
    public void partlyDownloadedPackageIsResumedFromItsEnd() throws Exception {
        publish();
        File zip = new File(served, PACKAGE + "/1.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        // The first 100 bytes of the package are already on disk in package.zip.
        int had = 100;
        Files.write(ResourceManager.getResourceFile(DIR, "package.zip").toPath(), Arrays.copyOf(whole, had));
        // The server's first bytes are spoiled: only a request for the rest gives a sound package.
        Arrays.fill(whole, 0, had, (byte) 0);
        // The served copy now has those 100 bytes zeroed, so downloading from the start would
        // produce a bad package.
        Files.write(zip.toPath(), whole);

        // The expected events still report the full zipSize, although only the remaining bytes are
        // requested.
        loadsThePackage();
    }

    @Test
    public void damagedPackageOfFullSizeIsDownloadedAnew() throws Exception {
        publish();
        byte[] damaged = Files.readAllBytes(new File(served, PACKAGE + "/1.zip").toPath());
        // Flipping one bit in the middle leaves the local file at full size but with the wrong
        // content, so its size alone cannot mark it complete.
        damaged[damaged.length / 2] ^= 1;
        Files.write(ResourceManager.getResourceFile(DIR, "package.zip").toPath(), damaged);

        loadsThePackage();
    }

    @Test
    public void packageThatCannotBeUnpackedIsReportedOnReload() throws Exception {
        serveBrokenPackage();
        ManagedResources resources = new ManagedResources(DIR);
        resources.setDescriptor(new ResourceDescriptor(manager, null));

        // loadResource returns null, and the unpacking failure reaches the listener as onError,
        // the last event recorded.
        assertNull(manager.loadResource(resources, true));
        idle();

        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("onError "));
    }

    @Test
    public void missingNetworkAndBrokenDescriptorAreReported() {
        noNetwork();
        // Without a network the call still returns resources and reports onNetworkUnavailable
        // after the start event.
        assertNotNull(manager.loadResource(DIR, null, true));
        // An asset that is no descriptor: its first line is not a number.
        assertNull(manager.loadResource(DIR, "ninja.png", true));
        idle();

        // The second call adds no start event of its own, because the broken descriptor is
        // reported only as onError.
        assertEquals(Arrays.asList("onStartCheckingResources", "onNetworkUnavailable",
                "onError Invalid format of the descriptor. File version, resource version, resource count must be a number."),
                events);
    }

    @Test
    public void shouldUpdateOnlyForANewerVersionOfTheSamePackage() {
        ManagedResources resources = new ManagedResources(DIR);
        resources.setDownloaded(PACKAGE, 3, true);

        // Only a higher version of the same package counts: 4 over 3 does, an equal 3 does not,
        // and another package at 4 does not.
        assertTrue(resources.shouldUpdate(PACKAGE, 4));
        assertFalse(resources.shouldUpdate(PACKAGE, 3));
        assertFalse(resources.shouldUpdate("com.other.game", 4));
    }
}

/*
 * Round-trips files through ZipHelper inside a TemporaryFolder. Folders and file lists are zipped
 * and unzipped, then read back. gzip output is checked with the JDK's GZIPInputStream. Entries
 * whose names climb out of the target folder must not be written, and an entry that cannot be
 * written must raise an IOException.
 */
package com.melsarix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipHelperTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File write(File folder, String path, String text) throws IOException {
        File file = new File(folder, path);
        // Creates intermediate folders such as levels/one before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File folder, String path) throws IOException {
        return new String(Files.readAllBytes(new File(folder, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipOfAFolderOrOfFilesUnzipsToTheSameTree() throws IOException {
        File game = temp.newFolder("game");
        File readme = write(game, "readme.txt", "fruits");
        File level = write(game, "levels/one/level1.txt", "bombs 2");

        File folderZip = temp.newFile("folder.zip");
        // Zipping a folder keeps each file's path below it, so levels/one/level1.txt comes back at
        // the same place.
        ZipHelper.zip(game, folderZip);
        File tree = temp.newFolder("tree");
        ZipHelper.unzip(folderZip, tree);
        assertEquals("fruits", read(tree, "readme.txt"));
        assertEquals("bombs 2", read(tree, "levels/one/level1.txt"));

        File filesZip = temp.newFile("files.zip");
        // Zipping a list of files stores each under its bare name, so both land at the top of
        // flat.
        ZipHelper.zip(new File[] {readme, level}, filesZip);
        File flat = temp.newFolder("flat");
        ZipHelper.unzip(filesZip, flat);
        String[] names = flat.list();
        // File.list() returns names in no fixed order, so they are sorted before comparing.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"level1.txt", "readme.txt"}, names);
        assertEquals("bombs 2", read(flat, "level1.txt"));
    }

    @Test
    public void gzipCompressesOneFile() throws IOException {
        File level = write(temp.getRoot(), "level1.txt", "fruits 12\nbombs 2\n");
        File gz = new File(temp.getRoot(), "level1.txt.gz");
        ZipHelper.gzip(level, gz);

        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz))) {
            assertArrayEquals(Files.readAllBytes(level.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void unzipSkipsEntriesThatWouldLeaveTheFolder() throws IOException {
        File zip = temp.newFile("slip.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../evil.txt" leaves the target at once, while "levels/../../evil2.txt" leaves it
            // only after the .. steps are resolved. "ok.txt" stays inside.
            for (String name : new String[] {"../evil.txt", "levels/../../evil2.txt", "ok.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File box = temp.newFolder("box");
        // The target lies inside box and does not exist yet, so an escaping entry would land in
        // box, where the asserts look. Reading ok.txt back shows that unzip created the target
        // itself.
        File output = new File(box, "output");

        ZipHelper.unzip(zip, output);

        assertEquals("ok.txt", read(output, "ok.txt"));
        assertFalse(new File(box, "evil.txt").exists());
        assertFalse(new File(box, "evil2.txt").exists());
    }

    @Test
    public void unzipFailsWhenAnEntryCannotBeWritten() throws IOException {
        File game = temp.newFolder("game");
        write(game, "readme.txt", "fruits");
        File zip = temp.newFile("game.zip");
        ZipHelper.zip(game, zip);
        File output = temp.newFolder("output");
        // A directory already sits at readme.txt's path, so writing that entry as a file fails.
        new File(output, "readme.txt").mkdir();

        assertThrows(IOException.class, () -> ZipHelper.unzip(zip, output));
    }
}

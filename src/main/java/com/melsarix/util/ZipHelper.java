/*
 * Builds zip and gzip archives from files or directory trees and extracts zip archives into a
 * directory. The public overloads take File, String path or array inputs, check their arguments,
 * open a FileOutputStream or ZipFile where needed, and pass everything to zip(File or File[],
 * OutputStream), gzip(File, OutputStream) or unzip(ZipFile, File). Those methods wrap the stream,
 * walk directories recursively through the private zip, copy bytes in 8192-byte blocks and close
 * the stream or ZipFile they were handed, so callers give up ownership of what they pass in. Entry
 * names use forward slashes relative to each top-level input, and extraction skips any entry whose
 * canonical path lies outside the output directory.
 */
package com.melsarix.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * All members are static and the only fields are constants, so calls share no mutable state.
 */
public final class ZipHelper {

    /**
     * Used as the log tag when a file found during zipping cannot be opened.
     */
    private static final String TAG = ZipHelper.class.getSimpleName();

    // The path of root directory.
    private final static String ROOT_DIR = "";

    /**
     * Zips a file at a location and places the resulting zip file at the
     * toLocation. The extension of the archive file is specified by the
     * user. e.g. if filePath = "/hello.txt" and archivePath = "myArchive.zip",
     * hello.txt will be compressed to myArchive.zip. But if archivePath =
     * "myArchive" then hello.txt will be compressed to myArchive which is not
     * an archive file that the user intended.
     *
     * @param inputFile
     *            An absolute path where the file to be zipped is located
     * @param outputZipFile
     *            An absolute path where the zipped file will be dumped.
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void zip(File inputFile, File outputZipFile)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException(
                    "outputZipFile may not be null.");
        }
        // The stream opened here, which creates or truncates the output file before the input is
        // checked, is closed by the delegate, including when inputFile does not exist.
        zip(inputFile, new FileOutputStream(outputZipFile));
    }

    /**
     * Unzips a zipped file archive to a location.
     *
     * @param inputZipFile
     *            An absolute path where the zipped file will be located.
     * @param outputDir
     *            A location where the files will be extracted.
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void unzip(File inputZipFile, File outputDir)
            throws FileNotFoundException, IOException {
        if (inputZipFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (outputDir == null) {
            // A null output directory means the process's current working directory.
            outputDir = new File(".");
        }

        // The ZipFile opened here is closed by the delegate once every entry is processed or one
        // fails.
        unzip(new ZipFile(inputZipFile), outputDir.getCanonicalFile());
    }

    /**
     * Compress a file using gzip.
     *
     * @param inputFile
     *            An absolute path where the file to be zipped is located
     * @param outputZipFile
     *            An absolute path where the zipped file will be dumped.
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void gzip(File inputFile, File outputZipFile)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException(
                    "outputZipFile may not be null.");
        }

        // As with zip, the delegate owns and closes this stream, also when the input is missing.
        gzip(inputFile, new FileOutputStream(outputZipFile));
    }

    /**
     * Writes inputFile, a single file or a whole directory tree, to output as one zip archive and
     * closes output on every exit past the null checks.
     */
    public static void zip(File inputFile, OutputStream output)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }
        // Closing output before throwing keeps the rule that this method disposes of the stream it
        // was given, even though nothing is written.
        if (!inputFile.exists()) {
            quiteClose(output);
            throw new FileNotFoundException(inputFile.getAbsolutePath()
                    + " does not exists.");
        }

        ZipOutputStream zipOut = new ZipOutputStream(output);

        try {
            // Best compression but slow
            zipOut.setLevel(Deflater.BEST_COMPRESSION);
            // inputFile is both the file and the root, so a directory's own name is left out of
            // entry names: zipping docs holding a.txt and sub/b.txt yields entries a.txt and
            // sub/b.txt, while a plain file hello.txt yields hello.txt.
            zip(zipOut, inputFile, ROOT_DIR, inputFile);
            // finish writes the archive's central directory; the close in finally then also closes
            // output.
            zipOut.finish();
        } finally {
            zipOut.close();
        }
    }

    /**
     * Extracts every entry in archive order into outputDir, creating it if needed, and closes the
     * ZipFile whether or not an entry fails.
     */
    public static void unzip(ZipFile inputZipFile, File outputDir)
            throws FileNotFoundException, IOException {
        if (inputZipFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (outputDir == null) {
            outputDir = new File(".").getCanonicalFile();
        }

        if (!outputDir.exists()) {
            // mkdirs creates the whole missing chain, so a nested output path works without
            // preparing its parents.
            outputDir.mkdirs();
        }

        Enumeration<? extends ZipEntry> zipEntries = inputZipFile.entries();

        try {
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();

                // An IOException from one entry ends the loop and propagates; files already
                // extracted stay on disk.
                unzip(inputZipFile.getInputStream(zipEntry), zipEntry, outputDir);
            }
        } finally {
            inputZipFile.close();
        }
    }

    /**
     * Compresses one file's bytes into a gzip stream; there are no entry names, so a directory
     * cannot be stored this way.
     */
    public static void gzip(File inputFile, OutputStream output)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }
        if (!inputFile.exists()) {
            quiteClose(output);
            throw new FileNotFoundException(inputFile.getAbsolutePath()
                    + " does not exists.");
        }

        GZIPOutputStream gzipOut = new GZIPOutputStream(output);
        try {
            // The helper finishes the gzip trailer; closing gzipOut here also closes output.
            gzip(gzipOut, inputFile);
        } finally {
            gzipOut.close();
        }
    }

    public static void zip(File inputFile, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        // isPathNullOrEmpty rejects an empty name as well as null, even though the message
        // mentions only null.
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        zip(inputFile, new FileOutputStream(outputZipFileName));
    }

    public static void gzip(File inputFile, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        gzip(inputFile, new FileOutputStream(outputZipFileName));
    }

    public static void zip(File[] inputFiles, File outputZipFile) throws FileNotFoundException, IOException {
        if (inputFiles == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException("outputZipFile may not be null.");
        }

        // The delegate owns and closes this stream.
        zip(inputFiles, new FileOutputStream(outputZipFile));

    }

    /**
     * Writes several top-level inputs into one archive; unlike the single-file form it checks no
     * existence, and a missing path adds no entry because the private zip only writes files that
     * exist.
     */
    public static void zip(File[] inputFiles, OutputStream output)
            throws FileNotFoundException, IOException {
        if (inputFiles == null) {
            throw new IllegalArgumentException("inputFiles may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }

        ZipOutputStream zipOut = new ZipOutputStream(output);
        try {
            // This form trades size for speed, while the single-file form uses BEST_COMPRESSION.
            zipOut.setLevel(Deflater.BEST_SPEED);
            for (File inputFile : inputFiles) {
                // Each element is its own root, so a directory element contributes its contents at
                // the archive root; two inputs yielding the same entry name make ZipOutputStream
                // throw a ZipException for the duplicate.
                zip(zipOut, inputFile, ROOT_DIR, inputFile);
            }
            zipOut.finish();
        } finally {
            zipOut.close();
        }
    }

    public static void zip(File[] inputFiles, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (inputFiles == null) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        zip(inputFiles, new FileOutputStream(outputZipFileName));
    }

    public static void zip(String inputFileName, File outputZipFile)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException("outputZipFile may not be null.");
        }

        // The String path is only wrapped in a File; relative paths resolve against the working
        // directory.
        zip(new File(inputFileName), new FileOutputStream(outputZipFile));
    }

    public static void gzip(String inputFileName, File outputZipFile)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException("outputZipFile may not be null.");
        }

        gzip(new File(inputFileName), new FileOutputStream(outputZipFile));
    }

    public static void zip(String inputFileName, OutputStream output)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }

        zip(new File(inputFileName), output);
    }

    public static void gzip(String inputFileName, OutputStream output)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }

        gzip(new File(inputFileName), output);
    }

    public static void zip(String inputFileName, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        zip(new File(inputFileName), new FileOutputStream(outputZipFileName));
    }

    public static void unzip(String inputZipFileName, String outputDir)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputZipFileName)) {
            throw new IllegalArgumentException("inputFile may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputDir)) {
            // An empty or null directory name falls back to the current directory, as in the File
            // overload.
            outputDir = ".";
        }

        unzip(new ZipFile(inputZipFileName),
                new File(outputDir).getCanonicalFile());
    }

    public static void gzip(String inputFileName, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (ZipHelper.isPathNullOrEmpty(inputFileName)) {
            throw new IllegalArgumentException("inputFileName may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        gzip(new File(inputFileName), new FileOutputStream(outputZipFileName));
    }

    public static void zip(String[] inputFileNames, File outputZipFile)
            throws FileNotFoundException, IOException {
        if (inputFileNames == null) {
            throw new IllegalArgumentException("inputFileNames may not be null.");
        }
        if (outputZipFile == null) {
            throw new IllegalArgumentException("outputZipFile may not be null.");
        }

        // Paths become File objects one-to-one, in order, with no existence check.
        File[] inputFiles = ZipHelper.getFilesFromPaths(inputFileNames);
        zip(inputFiles, new FileOutputStream(outputZipFile));
    }

    public static void zip(String[] inputFileNames, OutputStream output)
            throws FileNotFoundException, IOException {
        if (inputFileNames == null) {
            throw new IllegalArgumentException("inputFileNames may not be null.");
        }
        if (output == null) {
            throw new IllegalArgumentException("output may not be null.");
        }

        File[] inputFiles = ZipHelper.getFilesFromPaths(inputFileNames);
        zip(inputFiles, output);
    }

    public static void zip(String[] inputFileNames, String outputZipFileName)
            throws FileNotFoundException, IOException {
        if (inputFileNames == null) {
            throw new IllegalArgumentException("inputFileNames may not be null.");
        }
        if (ZipHelper.isPathNullOrEmpty(outputZipFileName)) {
            throw new IllegalArgumentException(
                    "outputZipFileName may not be null.");
        }

        File[] inputFiles = ZipHelper.getFilesFromPaths(inputFileNames);
        zip(inputFiles, new FileOutputStream(outputZipFileName));
    }

    // ------------------------ Helper Methods

    /**
     * @param filePaths
     *            An array of file paths from where the <code>File</code>
     *            objects will be created
     * @return An array of <code>File</code> objects.
     */
    private static File[] getFilesFromPaths(String[] filePaths) {
        // Callers have already rejected a null array; a null element would make the File
        // constructor throw NullPointerException.
        int filePathCount = filePaths.length;
        File[] inputFiles = new File[filePathCount];

        for (int i = 0; i < filePathCount; i++) {
            inputFiles[i] = new File(filePaths[i]);
        }
        return inputFiles;
    }

    private static String getEntryName(String directory, String fileName) {
        return ZipHelper.combinePath(directory, fileName);
    }

    /**
     * Only the last path component is used, so /data/in/hello.txt becomes hello.txt under the
     * given directory.
     */
    private static String getEntryName(String directory, File file) {
        return ZipHelper.getEntryName(directory, file.getName());
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    private static boolean isPathNullOrEmpty(String path) {
        if ((path == null) || (path.length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Combines the two paths. If either of the paths is <code>null</code> or
     * empty, the other path is returned. If both are either <code>null</code>
     * or empty, the second one is returned.
     *
     * @param path
     *            The parent path
     * @param fileName
     *            The file name or sub-directory name.
     *
     * @return A combined string path for the <param>path</param> and
     *         <param>fileName</param>
     */
    private static String combinePath(String path, String fileName) {
        // An empty or null parent means the name is stored at the archive root unchanged.
        if (ZipHelper.isPathNullOrEmpty(path)) {
            return fileName;
        }
        if (ZipHelper.isPathNullOrEmpty(fileName)) {
            return path;
        }

        StringBuilder sb = new StringBuilder();

        // Exactly one slash is trimmed from each side before joining, so ("docs/", "/a.txt") and
        // ("docs", "a.txt") both give "docs/a.txt".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }

        sb.append(path);
        // Always '/', the separator zip entry names use, regardless of the platform's
        // File.separator.
        sb.append('/');
        sb.append(fileName);

        return sb.toString();
    }

    // ------------------- Zip methods

    /**
     * Zips a file into the archive. The <param>directory</param> is used as a
     * path name to store the <param>fileToZip</param> in the archive. When
     * directory is set to null or "", the file name is used as an entry for the
     * archive.
     *
     * @param zipOutputStream
     * @param fileToZip
     * @param directory
     * @throws IOException
     */
    private static void zip(ZipOutputStream zipOutputStream, File fileToZip,
                            String directory, File rootDir) throws IOException {

        // For the top-level directory this name is computed but not passed down, since its
        // children receive ROOT_DIR instead.
        String entryName = ZipHelper.getEntryName(directory, fileToZip);

        // Directories never get entries of their own, so an empty directory leaves nothing in the
        // archive.
        if (fileToZip.isDirectory()) {
            File[] files = fileToZip.listFiles();

            for (int index = 0; index < files.length; ++index) {
                // Reference comparison with rootDir identifies only the top-level File object
                // itself; deeper directories pass their own entry name, building paths such as
                // sub/b.txt.
                ZipHelper.zip(zipOutputStream, files[index],
                        rootDir == fileToZip ? ZipHelper.ROOT_DIR : entryName,
                        rootDir);
            }
        } else {
            try {
                // A path that vanished or never existed is skipped without error.
                if (fileToZip.exists()) {
                    ZipEntry zipEntry = new ZipEntry(entryName);

                    // Opened before the entry is added, so a file that cannot be read adds none.
                    FileInputStream in = new FileInputStream(fileToZip);
                    try {
                        // putNextEntry closes any previous open entry, so no explicit closeEntry
                        // is needed between files.
                        zipOutputStream.putNextEntry(zipEntry);

                        final int BUFFER_SIZE = 8192;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int count = 0;

                        // read returns -1 only at end of file, so a zero-length file produces an
                        // empty entry.
                        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                            zipOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (FileNotFoundException e) {
                // The file is skipped and zipping continues with the next one.
                Log.e(TAG, "File " + fileToZip.getAbsolutePath() + " not found.");
            } catch (SecurityException e) {
                // Skip the file
            }
        }
    }

    /**
     * Writes one entry under outputDir, creating directories as needed, and closes stream for
     * written or skipped file entries.
     */
    private static void unzip(InputStream stream, ZipEntry zipEntry,
                              File outputDir) throws IOException {
        // Entry names may contain '/' separators and relative parts, which the canonical check
        // below resolves.
        File file = new File(outputDir, zipEntry.getName());

        // Skip entries that would end up outside the output directory.
        String outputDirPath;
        String filePath;
        try {
            // Appending the separator stops a sibling such as out2 from matching the prefix out;
            // an entry resolving to outputDir itself also fails the check and is skipped.
            outputDirPath = outputDir.getCanonicalPath() + File.separator;
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            // When either path cannot be resolved the entry is skipped rather than failing the
            // whole extraction.
            e.printStackTrace();
            quiteClose(stream);
            return;
        }
        if (!filePath.startsWith(outputDirPath)) {
            quiteClose(stream);
            return;
        }

        // Directory entries only create the folder; existing folders are left as they are.
        if (zipEntry.isDirectory()) {
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (null != stream) {
                // Parents are created here because an archive may list a file before, or without,
                // its directory entry.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                final int BUFFER_SIZE = 8192;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesReads = 0;
                    // read(buffer) returns -1 at the end of the entry, which ends the loop.
                    while ((bytesReads = stream.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesReads);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure is printed and rethrown; the finally block still closes both
                    // streams first.
                    throw e;
                } finally {
                    quiteClose(fos);
                    quiteClose(stream);
                }
            }
        }
    }

    /**
     * Closes a possibly null stream and prints, rather than throws, any IOException, so it can run
     * in cleanup paths without masking an earlier exception.
     */
    private static void quiteClose(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies fileToZip into zipOut and finishes the gzip stream but leaves closing zipOut to the
     * caller; the input stream is closed here.
     */
    private static void gzip(GZIPOutputStream zipOut, File fileToZip)
            throws IOException {

        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];

        FileInputStream in = new FileInputStream(fileToZip);
        int count = 0;

        try {
            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                zipOut.write(buffer, 0, count);
            }

            // finish writes the gzip trailer; the caller's close afterwards then closes the
            // underlying output.
            zipOut.finish();
        } finally {
            in.close();
        }
    }
}

package com.melsarix.resources;

import com.melsarix.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * The resource entry contains details of a single resource.
 */
public final class ResourceEntry {

    /**
     * The size threshold (in bytes) for splitting a resource into parts.
     */
    static final long PARTS_SIZE_THREDHOLD = 960 << 10;
    /**
     * The pattern used to split input string.
     */
    static final Pattern SPILTER = Pattern.compile("\\s+");
    /**
     * Log tag.
     */
    private static final String TAG = ResourceEntry.class.getSimpleName();
    /**
     * The path of resource entry.
     */
    private String mPath;

    /**
     * The size of resource.
     */
    private long mSize;
    /**
     * The timestamp of resource.
     */
    private long mTimestamp;

    /**
     * The checksum of resource.
     */
    private long mChecksum;

    ResourceEntry() {
        // Required by parser.
    }

    ResourceEntry(final String text) {
        final String[] items = SPILTER.split(text);
        mPath = items[0];
        if (items.length > 1) {
            mSize = Long.valueOf(items[1]);
        }
        if (items.length > 2) {
            mTimestamp = Long.valueOf(items[2]);
        }
        if (items.length > 3) {
            mChecksum = Long.valueOf(items[3], 0x10);
        }
    }

    /**
     * Get a generated CRC32.
     *
     * @param file
     *            the file used to generate checksum.
     *
     * @return a generated checksum. 0 if error occured.
     */
    static long generateCrc32(final File file) {
        long result = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            final CRC32 crc32 = new CRC32();

            final byte[] buf = new byte[0x2000];
            int length = fis.read(buf);
            while (length > 0) {
                crc32.update(buf, 0, length);
                length = fis.read(buf);
            }
            result = crc32.getValue();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            ResourceDescriptor.quietClose(fis);
        }

        return result;
    }

    /**
     * Generate checksum for the given resource file.
     *
     * @param resourceDir
     *            the resource directory.
     * @param path
     *            the path of resource.
     */
    static long generateChecksum(File resourceDir, final String path) {
        final File file = new File(resourceDir, path);
        return generateCrc32(file);
    }

    /**
     * Apply the timestamp of this resource to the local file.
     *
     * @param resourceDir
     *            the resource directory.
     */
    void applyTimestamp(File resourceDir) {
        final File resourceFile = new File(resourceDir, mPath);
        if (resourceFile.exists()) {
            resourceFile.setLastModified(mTimestamp);
        }
    }

    /**
     * Generate checksum for this resource file.
     *
     * @param resourceDir
     *            the resource directory to store resource files.
     */
    void generateChecksum(final File resourceDir) {
        try {
            mChecksum = generateChecksum(resourceDir, mPath);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the path
     */
    public final String getPath() {
        return mPath;
    }

    /**
     * @return the checksum
     */
    public final long getChecksum() {
        return mChecksum;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return mSize;
    }

    /**
     * @return the timestamp
     */
    public final long getTimestamp() {
        return mTimestamp;
    }

    /**
     * @param path
     *            the path to set
     */
    final void setPath(final String path) {
        mPath = path;
    }

    /**
     * @param checksum
     *            the checksum to set
     */
    final void setChecksum(final long checksum) {
        mChecksum = checksum;
    }

    /**
     * @param size
     *            the size to set
     */
    void setSize(final long size) {
        mSize = size;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    final void setTimestamp(final long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public String toString() {
        return String.format("%s\t%d\t%d\t%08x", mPath, mSize, mTimestamp, mChecksum);
    }

    /**
     * Verify the resource.
     *
     * @param resourceDir
     *            the directory which the resources are saved.
     * @param verifyChecksum
     *            set to true to verify the checksum of each resource.
     *
     * @return true if the resource is okay.
     */
    boolean verify(File resourceDir, final boolean verifyChecksum) {
        boolean result = true;
        try {
            if (0 != mChecksum) {
                // Resources without checksum are always considered valid.
                final File file = new File(resourceDir, mPath);

                if (!file.exists()) {
                    Log.w(TAG, "Resource %s does not exits.", mPath);
                    result = false;
                } else {
                    final long actualSize = file.length();
                    if (actualSize != mSize) {
                        Log.w(TAG, "Resource %s corrupted : size mismatch %,d vs %,d.", mPath, actualSize, mSize);
                        result = false;
                    } else if (verifyChecksum) {
                        // Check the checksum of this resource.
                        final long actualValue = generateChecksum(resourceDir, mPath);
                        if (actualValue != mChecksum) {
                            Log.w(TAG, "Resource %s corrupted : checksum failed %08x vs %08x.", mPath, actualValue,
                                    mChecksum);
                            result = false;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}

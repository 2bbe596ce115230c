package com.melsarix.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The resource descriptor class that contains the information about the
 * resources downloaded package, including the application resource package
 * name, the size and checksum of the package and the version of the
 * resources.
 */
public final class ResourceDescriptor {

	/**
	 * Used whenever the given descriptor name is null or empty.
	 */
	static final String DEFAULT_DESCRIPTOR_NAME = "resources.nrd";
	/**
	 * ManagedResources stores its "name:version" download flag under this file name inside the
	 * resource directory.
	 */
	static final String DOWNLOAD_DESCRIPTOR_NAME = ".nrd";

	/**
	 * The version of the descriptor file format.
	 */
	private int mFileVersion;
	private String mPackageName;
	/**
	 * The version number of the application's resources, which is increased
	 * after each update.
	 */
	private int mResourceVersion;

	/**
	 * The file size of the downloaded resource package.
	 */
	private long mPackageSize;

	/**
	 * The checksum value of the downloaded resource package.
	 */
	private long mPackageChecksum;

	/**
	 * The number of the resources in the package.
	 */
	private int mResourceCount;
	// The resources collection.
	private ArrayList<ResourceEntry> mResources;

	// The file name of the descriptor.
	private final String mDescriptorName;

	/**
	 * A utility class method to close a Closeable, but suppress the
	 * IOException.
	 * 
	 * @param closeable
	 *            The Closeable object to close.
	 */
	public static final void quietClose(final Closeable closeable) {
		// A null closeable is skipped, and an IOException from close is swallowed.
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ex) {
		}
	}

	/**
	 * Creates an instance with the context and the descriptor name. It will look
	 * into the asset to find the file. If the descriptor name is empty, it will
	 * load the default descriptor name.
	 * 
	 * @param context
	 *            The context which contains the descriptor asset.
	 * @param descriptorName
	 *            The name of the descriptor asset file. You can use empty
	 *            string, and it will load the default descriptor name,
	 *            resources.nrd
	 * @throws IOException
	 *             Error occurs during open the asset file or reading the file.
	 */
	ResourceDescriptor(final Context context, final String descriptorName)
			throws IOException {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}
		String dsName = descriptorName;
		// A null name and an empty name both select resources.nrd.
		if (TextUtils.isEmpty(dsName)) {
			dsName = DEFAULT_DESCRIPTOR_NAME;
		}
		mDescriptorName = dsName;
		final AssetManager assets = context.getAssets();
		// This asset stream is closed by parseResourceDescriptor only when parsing succeeds.
		final InputStream descriptorIS = assets.open(dsName);
		parseResourceDescriptor(descriptorIS);
	}

	/**
	 * Creates an instance with the directory that contains the resources
	 * package and the descriptor name. It will look into the specified
	 * directory, to find the file. If the descriptor name is empty, it will
	 * load the default descriptor name.
	 * 
	 * @param directory
	 *            The directory which contains the descriptor file.
	 * @param descriptorName
	 *            The name of the descriptor file. If the name is empty, the
	 *            default descriptor name, resources.nrd, will be used.
	 * @throws IOException
	 *             Error occurs during open the file or reading the file.
	 */
	ResourceDescriptor(final File directory, final String descriptorName)
			throws IOException {
		if (directory == null) {
			throw new IllegalArgumentException("resourceDir may not be null.");
		}
		String dsName = descriptorName;
		if (TextUtils.isEmpty(dsName)) {
			dsName = DEFAULT_DESCRIPTOR_NAME;
		}
		mDescriptorName = dsName;
		final File descriptorFile = new File(directory, dsName);
		final InputStream descriptorIS = new FileInputStream(descriptorFile);
		parseResourceDescriptor(descriptorIS);
	}

	/**
	 * Parses the resource descriptor from the input stream and creates an
	 * instance.
	 * 
	 * @param descriptorIS
	 *            The input stream of the descriptor file.
	 * @throws IOException
	 *             Error occurs during reading. The streams are closed either
	 *             way.
	 */
	private final void parseResourceDescriptor(final InputStream descriptorIS)
			throws IOException {
		final InputStreamReader in = new InputStreamReader(descriptorIS);
		final LineNumberReader reader = new LineNumberReader(in);

		try {
			// Layout: line one is the file version; line two holds the package name, resource
			// version, size in bytes and hex checksum; line three is the resource count; every
			// later line is one entry.
			String line = reader.readLine();
			// A missing line reads as null, and Integer.valueOf then throws NumberFormatException,
			// which is reported as an invalid format.
			mFileVersion = Integer.valueOf(line);
			line = reader.readLine();
			// Fewer than four fields raises ArrayIndexOutOfBoundsException, which is rethrown as
			// "Missing application version."
			String[] meta = ResourceEntry.SPILTER.split(line);
			mPackageName = meta[0];
			mResourceVersion = Integer.valueOf(meta[1]);
			mPackageSize = Long.valueOf(meta[2]);
			// The checksum is parsed in base 16, so "1f" becomes 31.
			mPackageChecksum = Long.valueOf(meta[3], 16);
			mResourceCount = Integer.valueOf(reader.readLine());
			// The count only sizes the list, so the real size equals the number of remaining lines
			// and may differ from mResourceCount. A negative count makes the ArrayList constructor
			// throw IllegalArgumentException, which is not caught here.
			final ArrayList<ResourceEntry> resources = new ArrayList<ResourceEntry>(
					mResourceCount);
			line = reader.readLine();
			// Every line until end of stream is passed to ResourceEntry, blank lines included.
			while (line != null) {
				final ResourceEntry entry = new ResourceEntry(line);
				resources.add(entry);
				line = reader.readLine();
			}
			mResources = resources;
		} catch (final NumberFormatException e) {
			// Format errors surface as RuntimeException, not IOException, so callers catching only
			// IOException will not see them.
			throw new RuntimeException(
					"Invalid format of the descriptor. File version, resource version, resource count must be a number.",
					e);
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new RuntimeException("Missing application version.", e);
		} finally {
			quietClose(reader);
			quietClose(in);
			quietClose(descriptorIS);
		}
	}

	/**
	 * Gets the version number of the descriptor file. Normally this version
	 * should be first line of the descriptor file. It indicates the format of
	 * the application file, helps to avoid reading an unknown format file.
	 * 
	 * @return The version number of the descriptor file.
	 */
	public final int getFileVersion() {
		return mFileVersion;
	}

	/**
	 * Sets the file version with a specified number. Will be set by the parsing
	 * process.
	 * 
	 * @param newVersion
	 *            The new version of the file version.
	 */
	final void setFileVersion(final int newVersion) {
		mFileVersion = newVersion;
	}

	/**
	 * Gets the application's resource package name. This value is the unique
	 * name of those resources.
	 * 
	 * @return The name of the application's resource package.
	 */
	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * Sets the name of the application resource package.
	 * 
	 * @param packageName
	 *            The name of the package.
	 */
	void setPackageName(final String packageName) {
		mPackageName = packageName;
	}

	/**
	 * Gets the version number of the application resources. This number is also
	 * called as resource version which is increased after updating the
	 * resources.
	 * 
	 * @return The version number of the application resources.
	 */
	public final int getResourceVersion() {
		return mResourceVersion;
	}

	/**
	 * Sets the version number with a specified number. This will be set by the
	 * parsing process.
	 * 
	 * @param newVersion
	 *            The version number of new resources.
	 */
	final void setResourceVersion(final int newVersion) {
		mResourceVersion = newVersion;
	}

	/**
	 * Gets the resource package's size in bytes.
	 * 
	 * @return The size of the resource package.
	 */
	public long getPackageSize() {
		return mPackageSize;
	}

	/**
	 * Sets the package size with a specified number. This will be set by the
	 * parsing process.
	 * 
	 * @param packageSize
	 *            The size of the resource package.
	 */
	void setPackageSize(final long packageSize) {
		mPackageSize = packageSize;
	}

	/**
	 * Gets the CRC32 checksum value of the resource package.
	 * 
	 * @return The checksum of the resource package.
	 */
	public long getPackageChecksum() {
		return mPackageChecksum;
	}

	/**
	 * Sets the checksum number with a specified number. This will be set by the
	 * parsing process.
	 * 
	 * @param packageChecksum
	 *            The checksum number of the package.
	 */
	void setPackageChecksum(final long packageChecksum) {
		mPackageChecksum = packageChecksum;
	}

	/**
	 * Gets the number of the resources in the package as stated in the
	 * descriptor.
	 * 
	 * @return The number of the resources in the packge.
	 */
	public final int getResourceCount() {
		return mResourceCount;
	}

	/**
	 * Sets the resource count with a specified number. This will be set by the
	 * parsing process.
	 * 
	 * @param newCount
	 *            The resource count number.
	 */
	final void setResourceCount(final int newCount) {
		mResourceCount = newCount;
	}

	/**
	 * Gets the resources in the descriptor.
	 * 
	 * @return The list of the resources.
	 */
	public final ArrayList<ResourceEntry> getResources() {
		return mResources;
	}

	/**
	 * Verifies resources in the descriptor by given the resources directory.
	 * Use getInvalidResourceEntries if you want a list of all invalid
	 * resources.
	 * 
	 * @param resourceDir
	 *            The directory that includes all resources.
	 * @param fullyCheck
	 *            True to do full checksum check, false just check the file size.
	 * @return True if all resources are valid. False if any of them is not
	 *         valid.
	 */
	public final boolean verifyResources(final File resourceDir,
			final boolean fullyCheck) {
		// Stops at the first invalid entry. An empty resource list counts as valid.
		return getNextInvaidResourceEntry(resourceDir, fullyCheck, 0) == null;
	}

	/**
	 * Verifies resources in the descriptor by given the resources directory.
	 * This method will do full checksum check. To get a list of all invalid
	 * resources, use getInvalidResourceEntries.
	 * 
	 * @param resourceDir
	 *            The directory that includes all resources.
	 * @return True if all resources are valid. False if any of them is not
	 *         valid.
	 */
	public final boolean verifyResources(final File resourceDir) {
		return verifyResources(resourceDir, true);
	}

	/**
	 * Gets the next invalid file starting from specified position to the end of
	 * this resource list.
	 * 
	 * @param resourceDir
	 *            The directory that includes all resources.
	 * @param fullyCheck
	 *            To do full checksum check or not.
	 * @param from
	 *            The position for starting the checking process.
	 * @return The next ResourceEntry of the invalid file or null of all valid.
	 */
	final ResourceEntry getNextInvaidResourceEntry(final File resourceDir,
			final boolean fullyCheck, final int from) {
		if (resourceDir == null) {
			throw new IllegalArgumentException("resourceDir may not be null.");
		}
		final ArrayList<ResourceEntry> resources = mResources;
		ResourceEntry entry = null;
		final int size = resources.size();
		// A from at or past the size returns null, and a negative from makes get throw.
		for (int i = from; i < size; i++) {
			final ResourceEntry iEntry = resources.get(i);
			if (!iEntry.verify(resourceDir, fullyCheck)) {
				entry = iEntry;
				break;
			}
		}
		return entry;
	}

	/**
	 * Gets the list of the invalid resources in the resources.
	 * 
	 * @param resourceDir
	 *            The directory that includes all resources.
	 * @param fullyCheck
	 *            True to do full checksum check, false just check the file size.
	 * @return A list of invalid resource entries.
	 */
	final List<ResourceEntry> getInvalidResourceEntries(
			final File resourceDir, final boolean fullyCheck) {
		if (resourceDir == null) {
			throw new IllegalArgumentException("resourceDir may not be null.");
		}
		final ArrayList<ResourceEntry> resources = mResources;
		final ArrayList<ResourceEntry> entries = new ArrayList<ResourceEntry>();
		// Checks every entry with no early exit. The result is empty, not null, when everything is
		// valid.
		for (final ResourceEntry entry : resources) {
			if (!entry.verify(resourceDir, fullyCheck)) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Gets the descriptor name of the file.
	 * 
	 * @return The name of the descriptor.
	 */
	public String getDescriptorName() {
		return mDescriptorName;
	}

	@Override
	public String toString() {
		return String.format("%s:%d(%s)", mPackageName, mResourceVersion,
				mDescriptorName);
	}

	@Override
	public int hashCode() {
		// Identity is the "name:version" string, for example "demo:3". The descriptor name, size,
		// checksum and entries are ignored.
		return getId().hashCode();
	}

	private String getId() {
		return String.format("%s:%d", mPackageName, mResourceVersion);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (null == o) {
			result = false;
		} else if (o instanceof ResourceDescriptor) {
			ResourceDescriptor rd = ((ResourceDescriptor) o);
			// Uses the same identity as hashCode, so equal descriptors always hash alike.
			result = getId().equals(rd.getId());
		}
		return result;
	}

	/**
	 * Gets the resource entry by specifying resource path.
	 * 
	 * @param resourcePath
	 *            The path of the resource entry to get.
	 * @return The resource entry if it's included in the list, or null if not
	 *         found.
	 */
	public ResourceEntry getResourceEntry(final String resourcePath) {
		ResourceEntry entry = null;
		for (final ResourceEntry e : mResources) {
			// Matches ignoring case, and the first match in list order wins. A null path matches
			// nothing and returns null.
			if (e.getPath().equalsIgnoreCase(resourcePath)) {
				entry = e;
				break;
			}
		}
		return entry;
	}

	/**
	 * A null or missing file gives false. Both size and CRC32 must match, and the CRC32 is only
	 * computed when the size already matches.
	 */
	public boolean verifyResourcePackage(File file) {
		boolean result = false;
		if (null!=file&&file.exists()) {
			result = file.length() == mPackageSize
					&& ResourceEntry.generateCrc32(file) == mPackageChecksum;
		} else {
			result = false;
		}
		return result;
	}

}

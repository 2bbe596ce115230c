package com.melsarix.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The managed resources class that wraps the application resources. It provides
 * useful methods to open a resource, verify a resource size or checksum and
 * track the downloaded state.
 */
public class ManagedResources {

	/**
	 * The name of the downloaded resource package.
	 */
	private static final String SOURCE_PACKAGE_NAME = "package.zip";
	/**
	 * Null until setDescriptor is called. getPackageName, the version and count getters, toString,
	 * hashCode and equals all dereference it, so a descriptor must be set first.
	 */
	private ResourceDescriptor mDescriptor;
	/**
	 * Replaced by setResources and setDescriptor, never copied. getResources returns this same
	 * list.
	 */
	private ArrayList<ResourceEntry> mResources = new ArrayList<ResourceEntry>();
	private final File mResourceDirectory;

	/**
	 * Creates an instance of application resources that is stored in a specific
	 * directory.
	 * 
	 * @param resourceDirectory
	 *            The directory that stores the resources.
	 */
	public ManagedResources(final String resourceDirectory) {
		mResourceDirectory = ResourceManager
				.getResourceDirectory(resourceDirectory);
	}

	/**
	 * Gets downloaded state. Loads the download status from the status file.
	 * 
	 * @param packageName
	 *            The resource package name.
	 * @param resourceVersion
	 *            The resource version.
	 * @return True if the downloaded state was set by setDownloaded, false
	 *         otherwise.
	 */
	public boolean isDownloaded(final String packageName,
			final int resourceVersion) {
		// The flag file holds one line in the form "name:version". For package demo at version 3,
		// only the line "demo:3" counts as downloaded. A missing file or any read error reads as
		// not downloaded.
		final File downloadFlagFile = getResourceFile(ResourceDescriptor.DOWNLOAD_DESCRIPTOR_NAME);
		if (downloadFlagFile.exists()) {
			LineNumberReader reader = null;
			try {
				reader = new LineNumberReader(
						new InputStreamReader(new FileInputStream(
								downloadFlagFile)));
				final String line = reader.readLine();
				return String.format("%s:%d", packageName, resourceVersion)
						.equals(line);
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
			} finally {
				ResourceDescriptor.quietClose(reader);
			}
		}
		return false;
	}

	/**
	 * Check if the resources should be automatically updated. It will be updated if there is an new version of the resource package.
	 * @param packageName The resource package name.
	 * @param newResourceVersion The new resource version.
	 * @return True if the downloaded package has the same name and an older version.
	 */
	public boolean shouldUpdate(final String packageName,
			final int newResourceVersion) {
		// True only when the flag names the same package and stores a lower version. With "demo:3"
		// stored, version 4 gives true and version 3 gives false.
		final File downloadFlagFile = getResourceFile(ResourceDescriptor.DOWNLOAD_DESCRIPTOR_NAME);
		if (downloadFlagFile.exists()) {
			LineNumberReader reader = null;
			try {
				reader = new LineNumberReader(
						new InputStreamReader(new FileInputStream(
								downloadFlagFile)));
				final String line = reader.readLine();
				if (!TextUtils.isEmpty(line)) {
					// A missing or empty line, a split that does not give exactly two parts, or a
					// non-numeric version all fall through to false. A package name containing ':'
					// therefore never matches.
					final String[] downloaded = line.split(":");
					if (2 == downloaded.length) {
						return downloaded[0].equals(packageName)
								&& newResourceVersion > Integer
										.valueOf(downloaded[1]);
					}
				}
			} catch (NumberFormatException e) {
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
			} finally {
				ResourceDescriptor.quietClose(reader);
			}
		}
		return false;
	}

	/**
	 * Sets the downloaded status into the flag file.
	 * 
	 * @param packageName
	 *            The package name.
	 * @param resourceVersion
	 *            The resource version.
	 * @param downloaded
	 *            True to downloaded, false to not.
	 */
	public void setDownloaded(final String packageName,
			final int resourceVersion, final boolean downloaded) {
		final File downloadFlagFile = getResourceFile(ResourceDescriptor.DOWNLOAD_DESCRIPTOR_NAME);
		// Writing overwrites the whole flag file with one line and no newline. Write errors are
		// ignored.
		if (downloaded) {
			try {
				final PrintWriter writer = new PrintWriter(downloadFlagFile);
				writer.print(String.format("%s:%d", packageName,
						resourceVersion));
				writer.close();
			} catch (final IOException e) {
			}
		} else {
			// Clearing deletes both the flag file and package.zip, and ignores the name and
			// version arguments.
			downloadFlagFile.delete();
			final File resourcePackage = getResourcePackage();
			resourcePackage.delete();
		}
	}

	/**
	 * Clear the downloaded resource package for saving device storage.
	 */
	public void clearResourcePackage() {
		// The null name and zero version are never read, because the false branch does not use
		// them.
		setDownloaded(null, 0, false);
	}

	/**
	 * Gets the File of the downloaded resource package. It may not exist, check
	 * it before use.
	 * 
	 * @return The resource package.
	 */
	public File getResourcePackage() {
		return getResourceFile(SOURCE_PACKAGE_NAME);
	}

	public String getPackageName() {
		return mDescriptor.getPackageName();
	}

	/**
	 * Gets the version number of the resources. The version number is used to
	 * identify the resources are different from the previous downloaded.
	 * 
	 * @return The version number of the resources.
	 */
	public final int getResourceVersion() {
		return mDescriptor.getResourceVersion();
	}

	/**
	 * Gets the number of resources included in the application, as stated in
	 * the descriptor.
	 * 
	 * @return The total number of resources in the managed resources.
	 */
	public final int getResourceCount() {
		return mDescriptor.getResourceCount();
	}

	/**
	 * Gets the resource descriptor that contains the information about the
	 * package, such as package name, package size, etc.
	 * 
	 * @return The resource descriptor.
	 */
	public ResourceDescriptor getDescriptor() {
		return mDescriptor;
	}

	/**
	 * Gets the list of the resources. It's the direct access to the list of the
	 * resources in the descriptor, including all the resource items.
	 * 
	 * @return A list of ResourceEntry objects representing all the resources
	 *         in the managed resources.
	 */
	public ArrayList<ResourceEntry> getResources() {
		return mResources;
	}

	/**
	 * Gets the directory where the resources are stored.
	 * 
	 * @return The directory for storing the resources.
	 */
	public File getResourceDirectory() {
		return mResourceDirectory;
	}

	/**
	 * Gets the file handle by giving the resource path (the path included in the
	 * descriptor).
	 * 
	 * @param resourcePath
	 *            The resource path pointing to the resource file.
	 * @return The file handle of the resource.
	 */
	public File getResourceFile(final String resourcePath) {
		// The path is resolved relative to the resource directory, and the file may not exist.
		return new File(mResourceDirectory, resourcePath);
	}

	/**
	 * Verifies the resource file by given the resource path.
	 * 
	 * @param resourcePath
	 *            The resource path to locate the resource file.
	 * @param fullyCheck
	 *            True to do full checksum check, it's slower, but will fully
	 *            check the valid.
	 * @return True if the resource file is existed and valid (size and checksum
	 *         are the same) or false otherwise.
	 */
	public boolean verifyResourceFile(final String resourcePath,
			final boolean fullyCheck) {
		// Paths not listed in the descriptor return false rather than throwing. The lookup ignores
		// case.
		final ResourceEntry entry = mDescriptor.getResourceEntry(resourcePath);
		return entry != null ? entry.verify(mResourceDirectory, fullyCheck)
				: false;
	}

	/**
	 * Verifies the resource file by given the resource path. This method will
	 * do fully checksum.
	 * 
	 * @param resourcePath
	 *            The resource path to locate the resource file.
	 * @return True if the resource file is existed and valid (size and checksum
	 *         are the same) or false otherwise.
	 */
	public boolean verifyResourceFile(final String resourcePath) {
		return verifyResourceFile(resourcePath, true);
	}

	/**
	 * Open the resource by giving the resource path.
	 * 
	 * @param resourcePath
	 *            The resource path to locate the resource file.
	 * @return The {@link InputStream} opened to read the resource. You should
	 *         close it after use.
	 * @throws FileNotFoundException
	 *             if the resource file doesn't exist, or the resource file path
	 *             is invalid.
	 */
	public InputStream openResource(final String resourcePath)
			throws FileNotFoundException {
		final File resourceFile = getResourceFile(resourcePath);
		return new FileInputStream(resourceFile);
	}

	/**
	 * Load a downloaded image resource without options into a {@link Bitmap}.
	 * The file name is relative to the descriptor and it must be a image file
	 * (jpg, png, etc) that can directly loaded by
	 * {@link android.graphics.BitmapFactory}.
	 * 
	 * @param resourcePath
	 *            The resource path to locate the resource file.
	 * @return A bitmap object for presenting the image, or null if the image
	 *         could not be decoded.
	 * @throws FileNotFoundException
	 *             Declared for callers; decoding failures return null.
	 */
	public Bitmap loadImage(final String resourcePath)
			throws FileNotFoundException {
		return loadImage(resourcePath, null);
	}

	/**
	 * Load a downloaded image resource with options into a {@link Bitmap}. The
	 * file name is relative to the descriptor and it must be a image file (jpg,
	 * png, etc) that can directly be loaded by
	 * {@link android.graphics.BitmapFactory}.
	 * 
	 * @param resourcePath
	 *            The resource path to locate the resource file.
	 * @param options
	 *            The parameters for the decoding to a {@link Bitmap}.
	 * @return A bitmap object for presenting the image, or null if the image
	 *         data could not be decoded.
	 * @throws FileNotFoundException
	 *             Declared for callers; decoding failures return null.
	 */
	public Bitmap loadImage(final String resourcePath,
			final BitmapFactory.Options options) throws FileNotFoundException {
		final File resourceFile = getResourceFile(resourcePath);
		// BitmapFactory.decodeFile reports a missing or undecodable file by returning null, so
		// this body never throws FileNotFoundException.
		return BitmapFactory.decodeFile(resourceFile.toString(), options);
	}

	/**
	 * Sets the resources in this managed resources. This is used in the response
	 * callback of the asynchronous methods.
	 * 
	 * @param resources
	 *            List of the new resources included in the descriptor.
	 */
	void setResources(final ArrayList<ResourceEntry> resources) {
		mResources = resources;
	}

	/**
	 * Sets the descriptor in this managed resources. Affect the resource list
	 * it includes. This is used in the response callback of the asynchronous
	 * methods.
	 * 
	 * @param descriptor
	 *            The new ResourceDescriptor of the descriptor.
	 */
	void setDescriptor(final ResourceDescriptor descriptor) {
		// A null descriptor resets the list to a new empty one. Otherwise the descriptor's own
		// list is shared, not copied.
		mDescriptor = descriptor;
		if (descriptor != null) {
			mResources = descriptor.getResources();
		} else {
			mResources = new ArrayList<ResourceEntry>();
		}
	}

	@Override
	public String toString() {
		return String.format("%s on %s", mDescriptor.toString(),
				mResourceDirectory);
	}

	/**
	 * Gets the hash code of the descriptor which was package name and
	 * resource version.
	 * @return The hash code.
	 */
	@Override
	public int hashCode() {
		// Matches equals: both depend only on the descriptor's package name and resource version.
		return mDescriptor.hashCode();
	}

	/**
	 * Compares this with the {@link ResourceDescriptor}(descriptor).
	 * @return True if the both descriptors package names with resource
	 *         versions are the same.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (null == o) {
			result = false;
		} else if (o instanceof ManagedResources) {
			ManagedResources mr = ((ManagedResources) o);
			// The directory is not compared, so the same descriptor stored in two directories
			// compares equal. An instance with no descriptor throws here.
			result = mDescriptor.equals(mr.getDescriptor());
		}
		return result;
	}

}

package com.melsarix.resources;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsarix.util.HttpClient;
import com.melsarix.util.Log;
import com.melsarix.util.StorageUtil;
import com.melsarix.util.ZipHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * This loader checks and downloads resources in background. It publishes downloading progress so that the UI may
 * display progress.
 */
public class ResourceManager extends ContextWrapper implements HttpClient.DownloadCallback {

    /**
     * Logging tag.
     */
    private static final String TAG = ResourceManager.class.getSimpleName();

    /**
     * Marker file that keeps media scanners out of the resource directory.
     */
    private static final String NOMEDIA_NAME = ".nomedia";

    private static ResourceManager sInstance;

    /**
     * The maximum of retry count.
     */
    private static int MAX_RETRY_COUNT = 3;

    /**
     * The URL of resource server.
     */
    private static String[] SEVER_URLS = { "http://downloads.example/resources" };

    public static ResourceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceManager(context);
        }
        return sInstance;
    }

    /**
     * Get the resource directory to save resource files. The directory is created under the external storage
     * directory.
     *
     * @param resourceDirectory
     *            the directory where resources are saved.
     *
     * @return the resource directory. Null if storage is not ready.
     */
    public static final File getResourceDirectory(final String resourceDirectory) {
        if (TextUtils.isEmpty(resourceDirectory)) {
            throw new IllegalArgumentException("resourceDirectory may not be null.");
        }
        File result = null;

        final File storageDir = StorageUtil.getExternalStorageDirectory();
        if (null != storageDir) {
            result = new File(storageDir, resourceDirectory);
            if (!result.exists()) {
                result.mkdirs();
            }
            final File nomedia = new File(result, NOMEDIA_NAME);
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Get the resource file where resources are saved.
     *
     * @param resourceDirectory
     *            the directory where resources are saved.
     *
     * @param filename
     *            the path of resource file.
     *
     * @return the resource file. Null if storage is not ready.
     */
    public static final File getResourceFile(final String resourceDirectory, final String filename) {
        final File result;
        final File resourceDir = getResourceDirectory(resourceDirectory);
        if (resourceDir != null) {
            result = new File(resourceDir, filename);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * @return the server URLs
     */
    public static String[] getServerUrls() {
        return SEVER_URLS;
    }

    /**
     * @param value
     *            the server URLs to set
     */
    public static void setServerUrl(String... value) {
        if (value == null) {
            throw new IllegalArgumentException("The server URL can not be null.");
        } else {
            SEVER_URLS = value;
        }
    }

    /**
     * The offset of resources begin download.
     */
    private long mOffset;

    /**
     * The event listeners to invoke when completed.
     */
    private final ArrayList<ResourceLoadingListener> mListeners = new ArrayList<ResourceLoadingListener>();

    /**
     * Current saved resources.
     */
    private final SparseArray<ManagedResources> mResources = new SparseArray<ManagedResources>();

    /**
     * The handler used to post notifications to listeners.
     */
    private final Handler mHandler = new Handler();

    /**
     * Whether the download process is resumable.
     */
    private boolean mDownloadResumeEnabled = true;

    /**
     * Private constructor used for singleton.
     *
     * @param context
     */
    private ResourceManager(Context context) {
        super(context);
    }

    /**
     * Add an asynchronous loading listener.
     *
     * @param listener
     *            the listener.
     */
    public final void addAsyncListener(ResourceLoadingListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    /**
     * Cache resource into memory.
     *
     * @param res
     *            the resource to be cached.
     */
    private void cacheResource(ManagedResources res) {
        mResources.put(res.hashCode(), res);
    }

    /**
     * Clear all asynchronous listeners.
     */
    public final void clearAsyncListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    public boolean isDownloadResumeEnabled() {
        return mDownloadResumeEnabled;
    }

    public void setDownloadResumeEnabled(boolean resumable) {
        mDownloadResumeEnabled = resumable;
    }

    protected void downloadAndVerify(final ManagedResources managedResources, final ResourceDescriptor descriptor,
            final File resourceDirectory, final boolean checksum) throws FileNotFoundException, IOException {
        // Check resources.
        final File packageFile = managedResources.getResourcePackage();
        boolean decompressok = false;
        if (packageFile.exists()) {
            Log.v(TAG, "Found resource package, verifying...");
            try {
                if (descriptor.verifyResourcePackage(packageFile)) {
                    Log.v(TAG, "The resource package is valid, uncompressing...");
                    decompressok = processDownloadedPackage(managedResources, descriptor, packageFile,
                            resourceDirectory, checksum, false);
                }
            } catch (Exception e) {
                Log.v(TAG, "Failed to check or uncompress package.");
            }
            if (!decompressok) {
                mOffset = packageFile.length();
                Log.v(TAG, "Only %d bytes have already downloaded..", mOffset);
            }
        }
        if (!decompressok) {
            if (isNetworkAvailable()) {
                if (downloadResourcePackage(managedResources, packageFile)) {
                    // Unpack resource package.
                    processDownloadedPackage(managedResources, descriptor, packageFile, resourceDirectory, checksum,
                            true);
                } else {
                    Log.w(TAG, "Failed downloading resources.");
                    notifyFailedLoadding(managedResources);
                }
            } else {
                notifyNetworkUnavailable(managedResources);
            }
        }
    }

    /**
     * Download a resource entry to the destination folder.
     *
     * @param managedResources
     *            the resource set to save.
     * @param resourceDirectory
     *            the resource directory to save the entry to.
     * @param entry
     *            the resource entry.
     * @param index
     *            the ordinal of this entry that saved resource set.
     * @param total
     *            the total amount of resource entries that the resource set contains.
     *
     * @return true if download complete successfully.
     */
    public boolean downloadResourceEntry(ManagedResources managedResources, File resourceDirectory,
            ResourceEntry entry, int index, int total) {
        boolean result = false;
        if (managedResources != null && entry != null && resourceDirectory != null) {
            Log.v(TAG, "Downloading resource entry : %s...", entry.getPath());
            for (int i = 0; i < SEVER_URLS.length; i++) {
                String serverURL = SEVER_URLS[i];
                result = false;
                int count = 0;
                String url = String.format("%s/%s/%d/%s", serverURL, getPackageName(),
                        managedResources.getDescriptor().getResourceVersion(), entry.getPath());

                final File localFile = new File(resourceDirectory, entry.getPath());
                long offset = 0;
                // Only a shorter file can be a partial download; a damaged file of full size (or
                // more) would ask for bytes past the end, so it is downloaded anew.
                if (mDownloadResumeEnabled && localFile.length() < entry.getSize()) {
                    offset = localFile.length();
                }

                notifyBeginEntryDownload(managedResources, entry, index, total);
                while (!result && count < MAX_RETRY_COUNT) {
                    // Try downloading the resource entry.
                    result = HttpClient.downloadFileWithCallback(url, localFile, offset, 0L, this);
                    count++;
                }

                if (result) {
                    entry.applyTimestamp(resourceDirectory);
                    break;
                } else if (!isNetworkAvailable()) {
                    notifyNetworkUnavailable(managedResources);
                    break;
                }
            }
            Log.v(TAG, "Downloaded resource entry : %s - %s.", entry.getPath(), result);
            notifyEndEntryDownload(managedResources, entry, result);
        }
        return result;
    }

    /**
     * Download resource package.
     *
     * @param managedResources
     *            the resource set to save.
     * @param packageFile
     *            the file to save the downloaded package to.
     * @return true if download complete successfully.
     */
    public boolean downloadResourcePackage(ManagedResources managedResources, File packageFile) {
        boolean result = false;
        if (managedResources != null && packageFile != null) {
            Log.v(TAG, "Downloading resource pacakge...");
            for (int i = 0; i < SEVER_URLS.length; i++) {
                String serverURL = SEVER_URLS[i];
                int count = 0;
                result = false;
                final String url = String.format("%1$s/%2$s/%3$d.zip", serverURL, getPackageName(),
                        managedResources.getDescriptor().getResourceVersion());

                // Download resource package.
                boolean downloadResult = false;
                notifyBeginPackageDownload(managedResources, 0);

                long offset;
                // As for entries, only a shorter package can be a partial download.
                if (mDownloadResumeEnabled
                        && packageFile.length() < managedResources.getDescriptor().getPackageSize()) {
                    offset = packageFile.length();
                } else {
                    offset = 0;
                }
                Log.v(TAG, "Download will begin at %d.", offset);
                while (!downloadResult && count < MAX_RETRY_COUNT) {
                    downloadResult = HttpClient.downloadFileWithCallback(url, packageFile, offset, 0L, this);
                    count++;
                }

                if (downloadResult) {
                    result = true;
                    break;
                } else if (!isNetworkAvailable()) {
                    notifyNetworkUnavailable(managedResources);
                    break;
                }

            }
            notifyEndPackageDownload(managedResources, result);
            Log.v(TAG, "Downloaded resource pacake - %s.", result);
        }
        return result;
    }

    private ManagedResources getCachedResource(ManagedResources res) {
        return mResources.get(res.hashCode());
    }

    public final boolean isNetworkAvailable() {
        final ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = mgr.getActiveNetworkInfo();
        return network != null ? network.isAvailable() : false;
    }

    private boolean isResourceCached(ManagedResources res) {
        return mResources.get(res.hashCode()) != null;
    }

    /**
     * Load all resources.
     *
     * @param resourceDir
     *            the resource directory.
     * @param jsonDir
     *            the name of the resource descriptor.
     * @param verifyChecksum
     *            set to true to verify checksum of resources.
     * @return the managed resources.
     */
    public final ManagedResources loadResource(final String resourceDir, final String jsonDir,
            final boolean verifyChecksum) {
        ManagedResources result = new ManagedResources(resourceDir);
        try {
            final File resourceDirectory = result.getResourceDirectory();

            Log.v(TAG, "Loading descriptor...");
            final ResourceDescriptor descriptor = new ResourceDescriptor(this, jsonDir);
            result.setDescriptor(descriptor);
            Log.v(TAG, "Checking resources...");
            // Check cache
            if (isResourceCached(result)) {
                result = getCachedResource(result);
                notifyFinishLoadding(result);
            } else {
                // Check and load resources
                notifyBeginLoadding(result);
                loadResource(resourceDirectory, result, descriptor, verifyChecksum);
                Log.v(TAG, "Checking resources completed.");
            }
        } catch (final Exception e) {
            Log.e(TAG, "Error occured while checking resources.");
            e.printStackTrace();
            notifyError(result, e);
            result = null;
        }
        return result;
    }

    private void loadResource(File resourceDirectory, ManagedResources result, ResourceDescriptor descriptor,
            boolean checksum) throws FileNotFoundException, IOException {
        // Check resources existence.
        if (!result.isDownloaded(getPackageName(), descriptor.getResourceVersion())) {
            downloadAndVerify(result, descriptor, resourceDirectory, checksum);
        } else {
            if (verifyResources(checksum, resourceDirectory, result))
                notifyFinishLoadding(result);
            else
                notifyFailedLoadding(result);
        }

    }

    public final ManagedResources loadResource(ManagedResources resources, boolean verifyChecksum) {
        ManagedResources result = null;
        if (resources == null) {
            throw new IllegalArgumentException("resources may not be null.");
        }
        try {
            loadResource(resources.getResourceDirectory(), resources, resources.getDescriptor(), verifyChecksum);
            result = resources;
        } catch (IOException e) {
            notifyError(resources, e);
        }
        return result;
    }

    /**
     * Load all resources in background.
     * @param resourceDirectory
     * @param descriptorName
     * @param verifyChecksum
     */
    public final void loadResourceAsync(final String resourceDirectory, final String descriptorName,
            final boolean verifyChecksum) {
        final AsyncTask<Void, Void, ManagedResources> task = new AsyncTask<Void, Void, ManagedResources>() {

            @Override
            protected ManagedResources doInBackground(Void... params) {
                return loadResource(resourceDirectory, descriptorName, verifyChecksum);
            }

            @Override
            protected void onPostExecute(ManagedResources result) {
            }

        };
        task.execute();
    }

    public final void loadResourceAsync(final ManagedResources r, final boolean verifyChecksum) {
        final AsyncTask<Void, Void, ManagedResources> task = new AsyncTask<Void, Void, ManagedResources>() {

            @Override
            protected ManagedResources doInBackground(Void... params) {
                return loadResource(r, verifyChecksum);
            }

            @Override
            protected void onPostExecute(ManagedResources result) {

            }
        };
        task.execute();
    }

    /*
     * Notify listeners
     */

    private synchronized void notifyBeginEntryDownload(final ManagedResources r, final ResourceEntry e,
            final int order, final int total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onBeginDownloadResourceEntry(r, e, order, total);
                }
            }
        });
    }

    private synchronized void notifyBeginLoadding(final ManagedResources r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onStartCheckingResources(r);
                }
            }
        });
    }

    private synchronized void notifyBeginPackageDownload(final ManagedResources r, final long maxSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onBeginDownloadResourcePackage(r, maxSize);
                }
            }
        });
    }

    private synchronized void notifyDownloadBegin(final int amount) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onDownloadBegin(amount);
                }
            }

        });
    }

    private synchronized void notifyDownloadEnd(final int amount, final int completed) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onDownloadEnd(amount, completed);
                }
            }

        });
    }

    private synchronized void notifyEndEntryDownload(final ManagedResources r, final ResourceEntry entry,
            final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onEndDownloadResourceEntry(r, entry, result);
                }
            }
        });
    }

    private synchronized void notifyEndPackageDownload(final ManagedResources r, final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onEndDownloadPackage(r, result);
                }
            }
        });
    }

    private synchronized void notifyError(final ManagedResources r, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onError(r, e);
                }
            }
        });
    }

    private synchronized void notifyFailedLoadding(final ManagedResources r) {
        removeCache(r);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onFailCheckingResources(r);
                }
            }
        });
    }

    private synchronized void notifyNetworkUnavailable(final ManagedResources r) {
        removeCache(r);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onNetworkUnavailable(r);
                }
            }
        });
    }

    private synchronized void notifyFinishLoadding(final ManagedResources r) {
        cacheResource(r);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onFinishCheckingResources(r);
                }
            }
        });
    }

    private synchronized void notifyProgressChanged(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoadingListener l : mListeners) {
                    l.onDownloadProgressChanged(progress);
                }
            }
        });
    }

    @Override
    public void onDownloadBegin(String url, long totalBytes) {
        notifyDownloadBegin((int) totalBytes);
    }

    @Override
    public void onDownloadEnd(String url, File localFile, long totalBytes, long downloadedBytes) {
        mOffset = downloadedBytes;
        notifyDownloadEnd((int) totalBytes, (int) downloadedBytes);
    }

    @Override
    public void onDownloadError(String url, Throwable t) {
    }

    @Override
    public void onProgressChange(String url, long fileLength, long downloadedBytes) {
        mOffset = downloadedBytes;
        notifyProgressChanged((int) downloadedBytes);
    }

    @Override
    public void onRequestError(String url, HttpResponse response) {
    }

    protected boolean processDownloadedPackage(ManagedResources managedResources, ResourceDescriptor descriptor,
            File packageFile, File resourceDirectory, boolean checksum, boolean showError)
            throws FileNotFoundException, IOException {
        Log.v(TAG, "Unpacking resource package...");
        ZipHelper.unzip(packageFile, resourceDirectory);
        Log.v(TAG, "Unpacking resource package...Done.");

        // Set downloaded and apply resource timestamp.
        managedResources.setDownloaded(getPackageName(), descriptor.getResourceVersion(), true);
        final List<ResourceEntry> entiries = descriptor.getResources();
        for (ResourceEntry entry : entiries) {
            entry.applyTimestamp(resourceDirectory);
        }

        // Delete package file
        packageFile.delete();

        // Verify resources.
        Log.v(TAG, "Verifying resources...");
        boolean ok = descriptor.verifyResources(resourceDirectory, checksum);
        if (ok) {
            Log.v(TAG, "All resources are valid.");
            notifyFinishLoadding(managedResources);
        } else {
            if (showError) {
                Log.v(TAG, "At least one resources is invalid.");
                notifyFailedLoadding(managedResources);
            }
        }
        return ok;
    }

    public final void removeAsyncListener(ResourceLoadingListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Remove the cached resources.
     *
     * @param res
     *            the resource to remove.
     */
    private void removeCache(ManagedResources res) {
        mResources.delete(res.hashCode());
    }

    /**
     * Verify the resources and download the invalid ones again.
     *
     * @param verifyChecksum
     *            set to true to verify checksum.
     * @param resourceDirectory
     *            the directory that resources are saved to.
     * @param resources
     *            the resource set to verify.
     * @return true if all resources are valid or fixed.
     */
    protected boolean verifyResources(final boolean verifyChecksum, final File resourceDirectory,
            ManagedResources resources) {
        Log.v(TAG, "Verifying resources...");

        boolean result = true;
        // Get a list of incomplete resources.
        List<ResourceEntry> entries = resources.getDescriptor().getInvalidResourceEntries(resourceDirectory,
                verifyChecksum);
        // Download invalid resources.
        int index = 0;
        int total = entries.size();
        for (ResourceEntry entry : entries) {
            // Download specified entry.
            if (!downloadResourceEntry(resources, resourceDirectory, entry, index, total)) {
                result = false;
            }
            index++;
        }
        if (result) {
            Log.v(TAG, "All resources are valid or fixed.");
        }
        return result;
    }

}

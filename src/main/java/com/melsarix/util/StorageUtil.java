package com.melsarix.util;

import android.os.Environment;

import java.io.File;

public final class StorageUtil {
    /**
     * @return the external storage directory, or null when it isn't mounted.
     */
    public static File getExternalStorageDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}

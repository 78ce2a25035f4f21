/*
 * Decides where a fixed number of bytes, given at construction, can be stored. It checks free
 * space on internal and external storage through AvailableSpaceChecker and resolves a directory
 * path for each. External storage counts only when write-external-storage permission is granted
 * and the storage is available. getPathOnStorage prefers the external cache directory, falls back
 * to the internal files directory, and returns null when neither has room. getStorageTypeByPath
 * maps such a path back to its storage type.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class StorageHelper {
    private final long necessary_space;
    private final Context context;

    public StorageHelper(Context context, long necessarySpace_in_byte) {
        necessary_space = necessarySpace_in_byte;
        this.context = context;
    }

    public final long getNecessarySpace() {
        return necessary_space;
    }

    /**
     * The comparison is strict, so free space equal to the need is not enough. For example, 100
     * bytes needed with 100 free gives false.
     */
    public final boolean isEnoughSpaceOnExternalStorage() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return AvailableSpaceChecker.isExternalStorageAvailable()
            && necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.External);
    }
    public final boolean isEnoughSpaceOnInternalStorage() {
        return necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.Internal);
    }

    /**
     * Internal storage is tested first, so the external permission and space checks are skipped
     * whenever internal storage has room.
     */
    public final boolean isNecessarySpaceAvailable() {
        return isEnoughSpaceOnInternalStorage() || isEnoughSpaceOnExternalStorage();
    }

    public final String getPathOnInternalStorage() {
        return context.getFilesDir().getAbsolutePath();
    }

    public final String getPathOnExternalStorage() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (!AvailableSpaceChecker.isExternalStorageAvailable()) {
            return null;
        }
        // From FROYO on, the external cache directory is used, and null is returned when the
        // platform reports none. Older versions build the path by hand as <external
        // root>/Android/data/<package>/cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                return externalCacheDir.getAbsolutePath();
            } else {
                return null;
            }
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Android" + File.separator +
                    "data" + File.separator +
                    context.getPackageName() + File.separator +
                    "cache";
        }
    }

    /**
     * If external storage has room but no path resolves, internal storage is used if it has room.
     * If external storage lacks room, only internal storage is tried. Otherwise the result is
     * null.
     */
    public final String getPathOnStorage() {
        if (isEnoughSpaceOnExternalStorage()) {
            String path = getPathOnExternalStorage();
            if (path != null) {
                return path;
            }
            if (isEnoughSpaceOnInternalStorage()) {
                return getPathOnInternalStorage();
            }
        } else if (isEnoughSpaceOnInternalStorage()) {
            return getPathOnInternalStorage();
        }
        return null;
    }

    /**
     * Compares the path, ignoring case, against paths computed at call time. Null or any other
     * path gives null. An external path stops matching once permission or the storage is gone,
     * because getPathOnExternalStorage then returns null.
     */
    public final AvailableSpaceChecker.StorageType getStorageTypeByPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.equalsIgnoreCase(getPathOnExternalStorage())) {
            return AvailableSpaceChecker.StorageType.External;
        } else if (path.equalsIgnoreCase(getPathOnInternalStorage())) {
            return AvailableSpaceChecker.StorageType.Internal;
        }
        return null;
    }
}

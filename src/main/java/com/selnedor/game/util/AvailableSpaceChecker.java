/*
 * Reports free space on the internal data partition or the primary external storage, in bytes or
 * as fractional KB, MB or GB using 1024-based units. getAvailableSpaceInBytes queries StatFs on
 * the chosen path, and the per-unit helpers divide that byte count.
 */
package com.selnedor.game.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class AvailableSpaceChecker
{
    public static enum StorageType{
        Internal,
        External
    }
    /**
     * External maps to the external storage directory and Internal to the data directory.
     */
    private static final String getStoragePath(StorageType storageType) {
        return (storageType.equals(StorageType.External) ?
                Environment.getExternalStorageDirectory().getAbsolutePath() :
                Environment.getDataDirectory().getAbsolutePath()
        );
    }
    /**
     * Only the MEDIA_MOUNTED state counts as available, so a read-only mount returns false.
     */
    public static boolean isExternalStorageAvailable()
    {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * The division is done in double arithmetic, so 1536 bytes gives 1.5. The same holds for the
     * MB, GB and getAvailableSpaceIn* helpers.
     */
    public static double Bytes2KB(long size)
    {
        return(size / 1024.0);
    }

    public static double Bytes2MB(long size)
    {
        return(size / 1024.0 / 1024);
    }

    public static double Bytes2GB(long size){
        return(size / 1024.0 / 1024 / 1024);
    }

    public static long getAvailableSpaceInBytes(StorageType storageType) {
        String path = getStoragePath(storageType);
        StatFs stat = new StatFs(path);
        long result = 0;
        // Before API 18 StatFs offers only int-based block getters, so free bytes are blocks times
        // block size, widened to long first; e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000, which overflows int but not long.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            result = (availBlocks * blockSize);
        } else {
            result =  stat.getAvailableBytes();
        }
        return result;
    }
    public static double getAvailableSpaceInKB(StorageType storageType){
        return(getAvailableSpaceInBytes(storageType) / 1024.0);
    }

    public static double getAvailableSpaceInMB(StorageType storageType){
        return(getAvailableSpaceInBytes(storageType) / 1024.0 / 1024);
    }

    public static double getAvailableSpaceInGB(StorageType storageType){
        return(getAvailableSpaceInBytes(storageType) / 1024.0 / 1024 / 1024);
    }
}

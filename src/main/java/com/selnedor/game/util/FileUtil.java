package com.selnedor.game.util;

import java.io.File;

public final class FileUtil {
    public static boolean move(String from, String to) {
        return move(new File(from), new File(to));
    }

    /**
     * Renames from to to, deleting an existing to first. Both must be on the same file system.
     */
    public static boolean move(File from, File to) {
        if (!from.exists()) return false;
        // The old target is deleted first, so it is gone even if renameTo then fails.
        if (to.exists() && !to.delete()) return false;
        return from.renameTo(to);
    }
}

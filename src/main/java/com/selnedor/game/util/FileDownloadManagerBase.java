package com.selnedor.game.util;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the download managers: keeps the owner activity and, per request id, the thread the
 * result has to be reported on.
 */
public abstract class FileDownloadManagerBase {
    /**
     * The engine passes these by ordinal: 0 calls back on whatever thread finished the download,
     * 1 on the GL thread, 2 on the UI thread.
     */
    public enum ExecThreadType {
        /**
         * The engine sends ordinals, so adding or reordering constants changes which thread is
         * used.
         */
        ETT_DEFAULT,
        ETT_GL_THREAD,
        ETT_UI_THREAD
    }

    protected final GameActivityBaseCore m_activity;
    // Filled where a download is enqueued and read where it ends, which may be different threads.
    protected final Map<Integer, ExecThreadType> m_request_args_map = Collections.synchronizedMap(new HashMap<Integer, ExecThreadType>());

    public FileDownloadManagerBase(GameActivityBaseCore owner_activity) {
        m_activity = owner_activity;
    }

    public abstract void onPause();
    public abstract void onResume();

    /**
     * Returns the request id later passed to the native callbacks, or 0 when nothing was started.
     */
    public abstract long enqueueDownload(String remoteFilePath, String targetFilePath, ExecThreadType execThreadType);

    /**
     * These are implemented in native code, and calling them before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native void nativeOnOneDownloadSucceeded(int requestID, String url, String localPath);
    public native void nativeOnOneDownloadFailed(int requestID, String url, String localPath);
}

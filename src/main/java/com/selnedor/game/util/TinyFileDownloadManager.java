/*
 * Downloads remote files to local paths through AsyncHttpFileRequest and reports each result to
 * native code. enqueueDownload creates the target's parent directory, moves any existing target
 * aside to "<target>.old", starts the request, and records the callback thread under the request
 * ID in the inherited m_request_args_map. On success the listener deletes the backup, and on
 * failure it moves the backup back over the target. In both cases it removes the map entry and
 * calls native code on the GL thread, the UI thread, or its own thread, as recorded. onPause and
 * onResume do nothing, so downloads are unaffected by the activity lifecycle.
 */
package com.selnedor.game.util;

import android.net.Uri;
import android.util.Log;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;

public class TinyFileDownloadManager extends FileDownloadManagerBase {



    public TinyFileDownloadManager(GameActivityBaseCore owner_activity) {
        super(owner_activity);
    }










    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public long enqueueDownload(String remoteFilePath, String targetFilePath, ExecThreadType execThreadType) {
        Log.d("DownloadFileManager::enqueueDownload", remoteFilePath + " -> " + targetFilePath);

        if (remoteFilePath.isEmpty() || targetFilePath.isEmpty()) {
            Log.e("DownloadFileManager::enqueueDownload", "remote/local filename is empty");
            return 0;
        }

        File localFile = new File(targetFilePath);
        // A target with no parent component, such as a bare file name, skips directory creation.
        if (localFile.getParent() != null) {
            File parentDir = new File(localFile.getParent());
            parentDir.mkdirs();
        }
        Uri.parse(localFile.getAbsoluteFile().toURI().toASCIIString());
        Uri remoteUri = Uri.parse(remoteFilePath);


        // The previous file is kept as a backup so a failed download can put it back.
        if (localFile.exists()) {
            FileUtil.move(targetFilePath, targetFilePath + ".old");
        }
        // The ID is the target path's hashCode, so enqueuing the same target again gives the same
        // ID and replaces its map entry.
        final int request_id = targetFilePath.hashCode();

        AsyncHttpFileRequest fileRequest = new AsyncHttpFileRequest(request_id,
                new AsyncHttpFileRequest.Listener() {
                    @Override
                    public void onRequestSucceeded(final int requestID, final AsyncHttpFileRequestParam param) {
                        Log.d("DownloadFileManager", "download succeeded: " + param.out);
                        // Falls back to ETT_DEFAULT when no thread type is recorded for the ID.
                        // Removing the entry keeps the map from growing with each finished
                        // download.
                        ExecThreadType execThreadType = ExecThreadType.ETT_DEFAULT;
                        if (m_request_args_map.containsKey(requestID)) {
                            execThreadType = m_request_args_map.remove(requestID);
                        }
                        Log.d("DownloadFileManager", "Callback is going to run on " + execThreadType + " thread.");


                        File localFile = null;

                        try {
                            // param.out is parsed as a URI and its path taken; a plain path such
                            // as "/sdcard/x" yields "/sdcard/x". If parsing throws, localFile
                            // stays null and no native callback is made.
                            localFile = new File(Uri.parse(param.out).getPath());
                        }
                        catch (Exception e) {
                            Log.e("Exception",e.getMessage());
                        }

                        if (localFile != null) {

                            try {
                                // After a successful download the backup is no longer needed.
                                final File olg_file_copy = new File(localFile.getAbsolutePath() + ".old");
                                if (olg_file_copy.exists()) {
                                    olg_file_copy.delete();
                                }
                            }
                            catch (Exception e) {
                                Log.e("Exception",e.getMessage());
                            }

                            final String local_fname = localFile.getAbsolutePath();
                            Log.d("DownloadFileManager", "download succeeded: " + local_fname);
                            // ETT_DEFAULT calls native code directly on the thread the listener
                            // runs on.
                            switch (execThreadType) {
                                case ETT_GL_THREAD:
                                    m_activity.runOnGlSurface(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOnOneDownloadSucceeded(requestID, param.in, local_fname);
                                        }
                                    });
                                    break;
                                case ETT_UI_THREAD:
                                    m_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOnOneDownloadSucceeded(requestID, param.in, local_fname);
                                        }
                                    });
                                    break;
                                default:
                                    nativeOnOneDownloadSucceeded(requestID, param.in, local_fname);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(final int requestID, final AsyncHttpFileRequestParam param) {
                        ExecThreadType execThreadType = ExecThreadType.ETT_DEFAULT;
                        if (m_request_args_map.containsKey(requestID)) {
                            execThreadType = m_request_args_map.remove(requestID);
                        }
                        Log.d("DownloadFileManager", "Callback is going to run on " + execThreadType + " thread.");


                        File localFile = null;

                        try {
                            localFile = new File(Uri.parse(param.out).getPath());
                        }
                        catch (Exception e) {
                            Log.e("Exception",e.getMessage());
                        }

                        if (localFile != null) {

                            Log.d("DownloadFileManager", "download failed: " + localFile.getAbsolutePath());
                            final String local_file_path = localFile.getAbsolutePath();

                            try {
                                // After a failed download the backup is moved back so the target
                                // keeps its previous content. With no backup, the target is left
                                // as it is.
                                File olg_file_copy = new File(local_file_path + ".old");

                                if (olg_file_copy.exists()) {
                                    FileUtil.move(olg_file_copy, localFile);
                                }
                            }
                            catch (Exception e) {
                                Log.e("Exception",e.getMessage());
                            }

                            switch (execThreadType) {
                                case ETT_GL_THREAD:
                                    m_activity.runOnGlSurface(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOnOneDownloadFailed(requestID, param.in, local_file_path);
                                        }
                                    });
                                    break;
                                case ETT_UI_THREAD:
                                    m_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOnOneDownloadFailed(requestID, param.in, local_file_path);
                                        }
                                    });
                                    break;
                                default:
                                    nativeOnOneDownloadFailed(requestID, param.in, local_file_path);
                                    break;
                            }
                        }
                    }
                }
        );

        fileRequest.execute(new AsyncHttpFileRequestParam(remoteFilePath, targetFilePath));
        // Records the thread choice, which the listener looks up by request ID.
        m_request_args_map.put(request_id, execThreadType);

        Log.d("DownloadFileManager", "start download of " + remoteUri.toString());

        // The int ID is widened to long.
        return request_id;
    }
}

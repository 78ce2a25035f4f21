/*
 * Builds a send intent with several attachments for the owner activity and tells native code when
 * the chooser returns. The path-based share stores the request and asks the owner to ensure
 * write-storage permission. It then turns each non-null path into a content URI under the app's
 * FileProvider authority and passes the list to the Uri overload, which launches
 * ACTION_SEND_MULTIPLE. When permission is missing the call stops, and retry_share later replays
 * the stored request. The owner must pass activity results to onActivityResult.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.util.ArrayList;

public final class ShareSupport {

    /**
     * Holds the arguments of the latest share call. reset reuses this instance instead of creating
     * a new one.
     */
    private class ShareRequest {
        public String[] recipients = null;
        public String subject = null;
        public String msg = null;
        public String[] attachments = null;

        public ShareRequest(final String[] recivers,
                       String subject,
                       String msg,
                       String[] attachments) {
            this.recipients = recivers;
            this.subject = subject;
            this.msg = msg;
            this.attachments = attachments;
        }

        public void reset(final String[] recivers,
                          String subject,
                          String msg,
                          String[] attachments) {
            this.recipients = recivers;
            this.subject = subject;
            this.msg = msg;
            this.attachments = attachments;
        }
    }

    private static final String TAG = ShareSupport.class.getSimpleName();
    private ShareRequest m_request = null;
    private final GameActivityBaseCore m_owner_activity;
    private static final int RC_SHARE_IMAGE = 30303;
    /**
     * Public so the owner activity can match the permission result to this helper and then call
     * retry_share.
     */
    public static final int RC_STORAGE_PERMISSION = 25132;

    public ShareSupport(GameActivityBaseCore owner_activity) {
        m_owner_activity = owner_activity;
    }

    /**
     * Repost the last send request.
     */
    public final void retry_share() {
        if (m_request != null) {
            share(m_request.recipients, m_request.subject, m_request.msg, m_request.attachments);
        }
    }

    public final void share(final String[] recivers,
                            String subject,
                            String msg,
                            String[] attachments) {
        // Kept so retry_share can repeat the request once the storage permission is granted.
        if (m_request == null) {
            m_request = new ShareRequest(recivers, subject, msg, attachments);
        } else {
            m_request.reset(recivers, subject, msg, attachments);
        }
        // When this returns false, nothing is shared now, but the stored request remains for
        // retry_share.
        if (!m_owner_activity.makeSurePermissionIsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, RC_STORAGE_PERMISSION)) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // attachments must not be null here, while null entries are skipped. For example,
        // {"/a.png", null} yields one URI. getUriForFile throws IllegalArgumentException for a
        // file the provider's configured paths do not cover.
        for (String path : attachments) {
            if (path != null) {
                Uri uri = FileProvider.getUriForFile(m_owner_activity, m_owner_activity.getApplicationContext()
                        .getPackageName() + ".provider", new File(path));
                uris.add(uri);
            }
        }
        // The overloads differ only in the type of the fourth parameter, so passing the Uri list
        // selects the launching overload.
        share(recivers, subject, msg, uris);
    }

    public final void share(final String[] recivers,
                            String subject,
                            String msg,
                            ArrayList<Uri> attachments) {
        if (m_owner_activity == null) {
            Log.e(TAG, "Owner activity is null, no execution context available!");
            return;
        }

        // Set in an appropriate MIME type:
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        // Add a recipient:
        intent.putExtra(Intent.EXTRA_EMAIL, recivers);

        // Add a subject:
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Add a body of text:
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        // Add attachment(s):
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,attachments);
        // Lets the receiving app read the content URIs passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        m_owner_activity.startActivityForResult(intent, RC_SHARE_IMAGE);
    }

    /**
     * Any result carrying the share code counts as executed, a cancel included. resultCode is not
     * read, so native code always receives true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_owner_activity == null) {
            Log.e(TAG, "owner activity is not set");
            return false;
        }
        if (requestCode == RC_SHARE_IMAGE) {
            // The native notification goes through the owner's runOnGlThreadUICritical instead of
            // being called on the thread that delivers the result.
            m_owner_activity.runOnGlThreadUICritical(new Runnable() {
                @Override
                public void run() {
                    nativeOnShareExecuted(true);
                }
            });
            return true;
        }
        return false;
    }


    public native void nativeOnShareExecuted(boolean success);
}

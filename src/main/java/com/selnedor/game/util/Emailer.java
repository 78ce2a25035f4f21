package com.selnedor.game.util;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;

/**
 * Opens the user's mail app with a prepared e-mail. Sending needs WRITE_EXTERNAL_STORAGE; when it
 * is not granted yet the request is kept and the permission asked with RC_PERMISSION, and the
 * activity calls resend() once it is granted.
 */
public final class Emailer {
    public static final int RC_PERMISSION = 25133;

    private final GameActivityBaseCore m_owner_activity;
    // the request waiting for the permission, null when none
    private String[] m_pending = null;

    public Emailer(GameActivityBaseCore owner_activity) {
        m_owner_activity = owner_activity;
    }

    /**
     * attachment_path may be null or empty for no attachment; otherwise that file goes as
     * EXTRA_STREAM through the app's FileProvider.
     */
    public final void send(String address, String subject, String body, String attachment_path) {
        // Stored before the check, so resend() can repeat it if permission has to be asked first.
        // It is cleared once sending goes ahead.
        m_pending = new String[] { address, subject, body, attachment_path };
        if (!m_owner_activity.makeSurePermissionIsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, RC_PERMISSION))
            return;
        m_pending = null;

        Intent intent = GameActivityBaseCore.newEmailIntent(m_owner_activity, address, subject, body);
        if (!StringUtils.IsNullOrEmpty(attachment_path)) {
            // The authority is the package name plus ".provider" and must match the FileProvider
            // the app declares. A file outside its shared paths makes getUriForFile throw
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(m_owner_activity, m_owner_activity.getApplicationContext()
                    .getPackageName() + ".provider", new File(attachment_path));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // This grant lets the chosen mail app read the attachment.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        m_owner_activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Repeats the request kept while the permission was asked; nothing when none is kept.
     */
    public final void resend() {
        // If permission is refused again, send() stores the request once more, so it stays
        // pending.
        if (m_pending != null)
            send(m_pending[0], m_pending[1], m_pending[2], m_pending[3]);
    }
}

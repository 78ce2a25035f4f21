package com.selnedor.game.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * What AsyncHttpPostRequest sends: form fields, an optional attachment (null for none) and the
 * multipart boundary (null or empty for the default).
 */
public class HttpPostRequestArgs {
    private final ArrayList<NameValuePair> m_params;
    private final HttpRequestAttachmentParams m_attachment_params;
    private final String m_boundary;

    public HttpPostRequestArgs(ArrayList<NameValuePair> params, HttpRequestAttachmentParams attachment_params, String boundary) {
        // All three values are kept as given. The list is not copied, so later changes by the
        // caller show in getParams.
        m_params = params;
        m_attachment_params = attachment_params;
        m_boundary = boundary;
    }

    public ArrayList<NameValuePair> getParams() {
        return m_params;
    }

    public HttpRequestAttachmentParams getAttachmentParams() {
        return m_attachment_params;
    }

    public String getBoundary() {
        return m_boundary;
    }
}

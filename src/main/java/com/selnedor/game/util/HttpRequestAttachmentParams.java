package com.selnedor.game.util;

/**
 * The file sent with a multipart POST: its form field name, the file name the server is told, and
 * the local path it is read from.
 */
public class HttpRequestAttachmentParams {
    private final String m_name;
    private final String m_file_name;
    private final String m_file_path;

    /**
     * Nothing is checked here, and null values are stored as they are. file_name can differ from
     * the name of the file at file_path.
     */
    public HttpRequestAttachmentParams(String name, String file_name, String file_path) {
        m_name = name;
        m_file_name = file_name;
        m_file_path = file_path;
    }

    public String getName() {
        return m_name;
    }

    public String getFileName() {
        return m_file_name;
    }

    public String getFilePath() {
        return m_file_path;
    }
}

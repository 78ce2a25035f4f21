/*
 * Sends the JSON as a fixed-length UTF-8 POST and reads the whole reply as text, disconnecting on
 * every exit.
 */
package com.selnedor.game.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a URL and returns the response body, or null on any failure, including an
 * HTTP status of 400 or above.
 */
public class HttpPostJSONRequest {
    public static String execute(String url, String json) {
        HttpURLConnection connection = null;
        try {
            final byte[] data = json.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // The length is the encoded byte count, not the string length, so "é" counts as two.
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream output = connection.getOutputStream();
            output.write(data);
            output.close();
            // getResponseCode sends the request and reads the status, and an error reply's body is
            // never read.
            if (connection.getResponseCode() >= 400) return null;
            InputStream input = connection.getInputStream();
            return StringUtils.toString(input);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}

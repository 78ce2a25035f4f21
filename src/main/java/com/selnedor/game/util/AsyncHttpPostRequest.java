/*
 * Sends a multipart/form-data POST built from an HttpPostRequestArgs on a background thread and
 * gives the response body to a Listener on the main thread. doInBackground writes each form field,
 * then an optional file attachment, then the closing boundary into an in-memory buffer. Only then
 * does it open the connection, so the body length is known for fixed-length streaming. A bad URL,
 * empty arguments or any exception yields null, which onPostExecute reports as failure with the
 * caller's cookie.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AsyncHttpPostRequest extends AsyncTask<String,Void,String> {
    public interface Listener {
        void onRequestSucceeded(int cookie, String result);
        void onRequestFailed(int cookie);
    }

    public AsyncHttpPostRequest(int cookie, Listener listener, HttpPostRequestArgs args)
    {
        this.cookie = cookie;
        this.requestArgs = args;
        this.listener = listener;
    }


    /**
     * Counts as having data when there is at least one form field or any attachment settings
     * object, even if the attachment file later proves missing.
     */
    private boolean hasDataToPost() {
        if(requestArgs == null) return false;
        final ArrayList<NameValuePair> paramsList = requestArgs.getParams();
        final HttpRequestAttachmentParams attachmentParams = requestArgs.getAttachmentParams();
        return (paramsList != null && !paramsList.isEmpty()) || attachmentParams != null;
    }

    @Override
    protected String doInBackground(String ... strings)
    {
        /*
            strings[param_URL] - URL to obtain data from

        */
        if(strings.length < 1 || strings[param_URL] == null || strings[param_URL].isEmpty() ) return null; // If URL is bad, return null

        if( !hasDataToPost() ) return null;

        // The boundary comes from the args, with a fixed fallback chosen by StringUtils.DefValue;
        // the same string must appear in the Content-Type header and in every part separator.
        final String BOUNDARY = StringUtils.DefValue(requestArgs.getBoundary(), "shs-boundary");
        final String MIME_TYPE = "multipart/form-data; boundary=" + BOUNDARY;
        InputStream inputStream;
        OutputStream output = null;
        URL url;
        HttpURLConnection connection = null;
        byte[] data;
        String result;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The writer and the raw file copy below share baos, so the writer is flushed before
            // file bytes go in; otherwise buffered text could land after the file content.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"), true);
            ArrayList<NameValuePair> paramsList = requestArgs.getParams();
             // Each field becomes a part: CRLF, --boundary, CRLF, a Content-Disposition line
             // naming the field, a blank line, then the raw value; e.g. field a with value 1 and
             // boundary b gives CRLF --b CRLF, the header line with name "a", CRLF CRLF, then 1.
             if( paramsList != null )
               for(NameValuePair pair : paramsList)
                  writer.append(CRLF).append("--" +BOUNDARY).append(CRLF)
                        .append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\";").append(CRLF)
                        .append(CRLF)
                        .append(pair.getValue()).flush();
             if( requestArgs.getAttachmentParams() != null )
             {
                 final HttpRequestAttachmentParams attachmentParams = requestArgs.getAttachmentParams();
                 final File bin_file = new File(attachmentParams.getFilePath());

                 // A missing attachment file is skipped, and the request still goes out with just
                 // the fields.
                 if(bin_file.exists())
                 {
                     final String uploadedFileParamName = StringUtils.DefValue(attachmentParams.getName(), "bin_file");
                     final String uploadedFileName = StringUtils.DefValue(attachmentParams.getFileName(), "file.bin");
                     writer.append(CRLF).append("--" + BOUNDARY).append(CRLF)
                             .append("Content-Disposition: attachment; name=\"").append(uploadedFileParamName).append("\"; filename=\"")
                             .append(uploadedFileName)
                             .append("\";")
                             .append(CRLF)
                             .append(CRLF)
                             .flush();
                     FileInputStream fis = new FileInputStream(bin_file);
                     FileChannel inChannel = fis.getChannel();
                     WritableByteChannel outChannel = Channels.newChannel(baos);
                     // Copies the whole file straight into baos through a channel, bypassing the
                     // writer.
                     inChannel.transferTo(0, inChannel.size(), outChannel);
                     fis.close();
                     baos.flush();

                 }

             }
             writer.append(CRLF).append("--").append(BOUNDARY).append("--").append(CRLF).flush();

             baos.close();
             data = baos.toByteArray();
             url = new URL(strings[param_URL]);
             connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
             // Fixed-length mode sends exactly data.length bytes with a matching Content-Length,
             // which is why the body is fully built before connecting.
             connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", MIME_TYPE);
            output = connection.getOutputStream();
            output.write(data);
            output.close();
            int HttpResult = connection.getResponseCode();
            // For status 400 and above the error stream is read instead, so a server's error body
            // still reaches onRequestSucceeded as text; redirects are not followed, so a 3xx body
            // is read as normal input.
            if(HttpResult >= 400) {
                inputStream = connection.getErrorStream();
            }else {
                inputStream = connection.getInputStream();
            }
            result = StringUtils.toString(inputStream);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        finally
        {
            if(connection != null) connection.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if( listener == null ) return;
        if(result != null) listener.onRequestSucceeded(cookie,result);
        else listener.onRequestFailed(cookie);
    }

    private final int param_URL = 0;
    private int cookie = 0;
    private Listener listener = null;
    private HttpPostRequestArgs requestArgs = null;
    private final String CRLF = "\r\n";
}

/*
 * Runs one JSON POST on AsyncTask's background thread and passes the result to a serverCallBack
 * from onPostExecute, which AsyncTask runs on the main thread, so the callback may touch views
 * directly. The callback is fixed at construction. Every exception along the way, whether it comes
 * from connecting, writing or reading, ends in the same catch, so the caller never sees an
 * exception. It only gets text.
 */
package tk.vallatia.AsyncTasks;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tk.vallatia.AsyncCallBackInterface.serverCallBack;

/**
 * POSTs the device details (params[0], JSON) to the user-details address (params[1]) and hands the
 * reply's body to the callback; a failed request hands on an empty reply.
 */
public class sendFirebaseTokenToServer extends AsyncTask<String, Void, String> {
    private final serverCallBack callBack;

    public sendFirebaseTokenToServer(serverCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // Try-with-resources closes the request stream before the reply is read, which
            // completes the upload. The body goes out as UTF-8 to match the charset in
            // Content-Type.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[0].getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status, so such a reply lands in the catch
            // and never reaches this copy loop.
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    body.write(buf, 0, len);
                }
            }
            // trim removes surrounding whitespace such as a trailing newline, so the reply can be
            // compared as it stands.
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String serverReply) {
        callBack.sendCallBackToClass(serverReply);
    }
}

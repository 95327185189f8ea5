package com.hpplay.sdk.source.common.cloud;

import com.hpplay.sdk.source.mirror.MirrorConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the cloud's HTTP endpoints: a JSON body is posted (a null body makes a GET), and the
 * JSON answer comes back whatever the status; its "code" is 0 when the call succeeded.
 */
public class CloudHttp {

    public static JSONObject request(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same timeout covers the connect and each read, so a stalled server fails the call
        // with an IOException instead of hanging.
        connection.setConnectTimeout(MirrorConfig.connectTimeout);
        connection.setReadTimeout(MirrorConfig.connectTimeout);
        try {
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST; without a body the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Answers with status 400 or above are read from the error stream, so the server's
            // JSON still comes back. If that stream is null, the empty text makes the JSON parse
            // throw.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs on failure as well, so no connection is left open.
            connection.disconnect();
        }
    }

    /** Runs a call off the caller's thread, as binder calls arrive on the main thread. */
    public static void async(Runnable call) {
        // Each call gets its own new thread, so calls are neither queued nor ordered.
        new Thread(call, "CloudHttp").start();
    }
}

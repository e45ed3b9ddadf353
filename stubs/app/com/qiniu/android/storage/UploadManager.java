/*
 * Stand-in for the cloud-storage SDK (com.qiniu.android): the served SDK uploads only to the
 * vendor's hosts, so this one uploads to the storage stand-in that the ryfit.backend setting names.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the bytes with their key and upload token to the storage's upload address off the main
 * thread, and reports on the main thread.
 */
public final class UploadManager {

    private static final String UPLOAD_URL = "http://upload.example/upload";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * options is ignored here, while Qiniu's UploadManager applies its MIME type, custom
     * parameters and progress and cancellation handlers.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        Thread t = new Thread(() -> {
            ResponseInfo info;
            JSONObject response = null;
            try {
                String url = NetworkRequests.resolve(UPLOAD_URL) + "?key=" + URLEncoder.encode(key, "UTF-8")
                        + "&token=" + URLEncoder.encode(token, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
                int code = conn.getResponseCode();
                InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                response = new JSONObject(new String(NetworkRequests.readAll(in), "UTF-8"));
                info = new ResponseInfo(code, code == 200 ? null : response.optString("error"));
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            final ResponseInfo result = info;
            final JSONObject json = response;
            mHandler.post(() -> handler.complete(key, result, json));
        }, "UploadManager");
        t.setDaemon(true);
        t.start();
    }
}

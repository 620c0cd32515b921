/*
 * Performs one HTTP call per send: buildIntent supplies URL, method, content type and optional
 * body as intent extras, a background task makes the request, and the parseResponse result picks
 * the callback. A non-2xx status, an exception or a null parse result all end in onFailure.
 */
package com.pelletix.pfizermedsredesign.network_layer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Runs the request a subclass describes in buildIntent off the main thread, hands the body to
 * parseResponse there, and reports the callback on the main thread.
 */
public abstract class ServiceRequester {

    public interface ResponseCallback {
        void onSuccess();

        void onFailure();
    }

    private ResponseCallback callback;

    public abstract Intent buildIntent(Context context, String account, String assetUrl);

    /**
     * @return null when the response could not be used
     */
    public abstract Object parseResponse(String jsonString, long currentTimeMillis);

    /**
     * Returns this so the callback can be set in the same expression as send; it must be set
     * before the task finishes, since onPostExecute calls it directly.
     */
    public ServiceRequester setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * buildIntent runs on the calling thread; only the network work and parseResponse run in the
     * background.
     */
    public void send(Context context, String account, String assetUrl) {
        final Intent intent = buildIntent(context, account, assetUrl);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... nothing) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(intent.getStringExtra("mHttpURL")).openConnection();
                    connection.setRequestMethod(intent.getStringExtra("mMethodType"));
                    connection.setRequestProperty("Content-Type", intent.getStringExtra("mContentType"));
                    connection.setRequestProperty("Accept", intent.getStringExtra("mContentType"));
                    // Each limit is 15000 ms, so connecting and each read wait at most 15 seconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    String body = intent.getStringExtra("mParameterData");
                    // A body is written only when it is non-empty and the method is not GET; a GET
                    // with parameter data sends none.
                    if (!TextUtils.isEmpty(body) && !"GET".equals(intent.getStringExtra("mMethodType"))) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    if (connection.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    // The \A delimiter matches only at the start of input, so the single token is
                    // the whole response; an empty body yields "".
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    String response = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                    return parseResponse(response, System.currentTimeMillis());
                } catch (Exception exception) {
                    ExceptionHandler.handleException(exception);
                    return null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }
}

/*
 * Fetches a RecallResult by opening a connection through HttpsConnector, reading the whole body on
 * a 200 or 201 response and parsing it with Gson. Any other status, or a TLS setup or I/O failure,
 * yields null and the exception is logged. The connection is disconnected whenever it was opened.
 */
package com.pelletix.net.api;

import android.util.Log;

import com.google.gson.Gson;
import com.pelletix.net.HttpsConnector;
import com.pelletix.net.model.RecallResult;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * JSON API client
 */
public class JsonApiClient  implements DataSource {
    private String host = "";
    private String url = "";

    public JsonApiClient(String host, String url) {
        this.host = host;
        this.url = url;
    }

     /**
      * The \\A delimiter matches only at the start of input, so a single next() returns the entire
      * stream as one string.
      */
     private String readStream(InputStream inputStream) {
        Scanner scanner = new Scanner(inputStream);
        scanner.useDelimiter("\\A");
        return scanner.next();
     }

    @Override
    public RecallResult fetch() {
        HttpsURLConnection connection = null;
        try {
            connection = HttpsConnector.openConnection2(host, this.url);

            connection.connect();

            // 201 falls through to the 200 branch; every other code breaks out and ends with null.
            switch (connection.getResponseCode()) {
                case HttpsURLConnection.HTTP_CREATED:
                case HttpsURLConnection.HTTP_OK:
                    Gson gson = new Gson();
                    RecallResult result = gson.fromJson(
                            readStream(connection.getInputStream()),
                            RecallResult.class);
                    return result;
                default:
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("=+=+=", "Legacy json response: ", e);
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e("=+=+=", "Legacy json response: ", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("=+=+=", "Legacy json response: ", e);
            e.printStackTrace();
        }finally {
            if(connection!=null) {
                // Failures while disconnecting are swallowed so they cannot replace the returned
                // result.
                try { connection.disconnect(); } catch (Exception e) { }
            }
        }
        return null;
    }
}

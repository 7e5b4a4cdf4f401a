/*
 * Performs an HTTP GET on an AsyncTask worker thread and passes the outcome as a ResponseWrapper
 * to a callback, which is also invoked on that worker thread. Callers that touch the UI must hand
 * the result to the main thread themselves, as NetworkController.receive does. The static request
 * helper holds the shared logic: a new client per call, an https scheme on port 443, an optional
 * Authorization header, the whole body read as text, and success only for status 200.
 */
package com.ralbelix.vid.controllers.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetAsyncTask extends AsyncTask<String, Void, Void> {

    private String url;
    private String token;
    private NetworkController.onResultHttpAsync onResultHttpAsync;

    public HttpGetAsyncTask(String url, String token, NetworkController.onResultHttpAsync onResultHttpAsync) {
        this.url = url;
        this.token = token;
        this.onResultHttpAsync = onResultHttpAsync;

    }

    /**
     * The execute arguments are ignored; the URL and token come from the constructor.
     */
    @Override
    protected Void doInBackground(String... args) {
        NetworkController.ResponseWrapper result = request(new HttpGet(url), token);

        if (this.onResultHttpAsync != null) {
            this.onResultHttpAsync.onResult(result);
        }
        return null;
    }

    /**
     * Runs the request with the token's Authorization header and reads the whole body. Shared with
     * HttpPostAsyncTask.
     */
    static NetworkController.ResponseWrapper request(HttpRequestBase httpget, String token) {
        NetworkController.ResponseWrapper result;
        HttpClient client = new DefaultHttpClient();
        try {
            SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
            // Registers the platform's SSL socket factory for https on port 443 in this client's
            // scheme registry.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            if (token != null)
                httpget.addHeader("Authorization", "Token " + token);

            HttpResponse response = client.execute(httpget);
            String line = "";
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so a multi-line body is joined without newlines, which
            // does not affect JSON. The try-with-resources closes the stream.
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                while ((line = rd.readLine()) != null) {
                    builder.append(line);
                }
            }

            // A non-200 response still keeps its body but is marked unsuccessful.
            // NetworkController reports that case as networkError, and LocalizationManager
            // discards it.
            int status = response.getStatusLine().getStatusCode();

            result = new NetworkController.ResponseWrapper(status == HttpStatus.SC_OK, builder.toString());
        } catch (IOException e) {
            result = new NetworkController.ResponseWrapper(false, "");
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }
}

package com.ralbelix.vid.controllers.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs a blocking POST of a JSON body on an AsyncTask. Like HttpGetAsyncTask, the callback is
 * invoked directly from doInBackground, on the worker thread.
 */
public class HttpPostAsyncTask extends AsyncTask<String, Void, Void> {

    private String json;
    private String url;
    private String token;
    private NetworkController.onResultHttpAsync onResultHttpAsync;

    public HttpPostAsyncTask(String json, String url, String token, NetworkController.onResultHttpAsync onResultHttpAsync) {
        this.json = json;
        this.url = url;
        this.token = token;
        this.onResultHttpAsync = onResultHttpAsync;
    }

    @Override
    protected Void doInBackground(String... args) {
        NetworkController.ResponseWrapper result;
        try {
            HttpClient client = new DefaultHttpClient();
            SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new StringEntity(json, "UTF-8"));
            httppost.setHeader("Content-Type", "application/json");

            // Only null leaves out the header, as in HttpGetAsyncTask.
            if (token != null)
                httppost.addHeader("Authorization", "Token " + token);

            HttpResponse response = client.execute(httppost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                builder.append(line);
            }

            int status = response.getStatusLine().getStatusCode();

            result = new NetworkController.ResponseWrapper(status == 200, builder.toString());
        } catch (IOException e) {
            result = new NetworkController.ResponseWrapper(false, "");
            e.printStackTrace();
        }

        if (this.onResultHttpAsync != null) {
            this.onResultHttpAsync.onResult(result);
        }
        return null;
    }
}

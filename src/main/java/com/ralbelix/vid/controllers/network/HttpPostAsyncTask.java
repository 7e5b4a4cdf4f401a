package com.ralbelix.vid.controllers.network;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Runs a blocking POST of a JSON body on an AsyncTask. Like HttpGetAsyncTask, whose request it
 * shares, the callback is invoked directly from doInBackground, on the worker thread.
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
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(new StringEntity(json, "UTF-8"));
        httppost.setHeader("Content-Type", "application/json");
        NetworkController.ResponseWrapper result = HttpGetAsyncTask.request(httppost, token);

        if (this.onResultHttpAsync != null) {
            this.onResultHttpAsync.onResult(result);
        }
        return null;
    }
}

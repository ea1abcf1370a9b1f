/*
 * Fetches one quote response as raw text on a background thread and hands it to a listener on the
 * UI thread. doInBackground appends its first argument to a fixed query URL, runs a blocking
 * OkHttp call and returns the body text, or null when anything goes wrong. onPostExecute then
 * turns null into onFailure and any other value into onSuccess.
 */
package com.dornetia.live;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QuoteFetchTask extends AsyncTask<String, Void, String> {
    /**
     * Used without a null check in onPostExecute, so it must be non-null by the time the task
     * finishes.
     */
    private QuoteListener listener;

    public QuoteFetchTask(QuoteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
         String baseUrl = "https://query1.finance.yahoo.com/v7/finance/spark?symbols=";

        // Only the first argument is read, and it is appended without encoding; for example
        // "AAPL,GOOGL" ends the query string with symbols=AAPL,GOOGL.
        String url = baseUrl + params[0];
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        // try-with-resources closes the response, and with it the connection, on every path out of
        // the block.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is also returned for a non-2xx status and after an IOException, which has already
        // been printed.
        return null; // Return null on failure or if responseBody is null
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onFailure();
        }
    }

    /**
     * Exactly one of these two methods runs per task, on the UI thread.
     */
    public interface QuoteListener {
        void onSuccess(String result);
        void onFailure();
    }
}

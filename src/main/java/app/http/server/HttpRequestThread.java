/*
 * Thread that performs one HTTP request described by an HttpClient.Callback. It connects with the
 * callback's URL and params, reads the response, and hands the text to the client's HttpCallback.
 * A null connection or a null response ends the thread without notifying anyone.
 */
package app.http.server;

import com.pelvalix.mirror.dlna.http.HttpCallback;
import com.pelvalix.mirror.dlna.http.HttpClient;

import java.net.HttpURLConnection;

public class HttpRequestThread extends Thread {
    public final HttpClient.Callback callback;

    public HttpRequestThread(HttpClient.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connect = callback.client.connect(callback.url, callback.params);
        if (connect == null) return;
        String res = callback.client.getResponse(connect);
        if (res == null) return;
        HttpCallback httpCallback = callback.client.callback;
        if (httpCallback != null) {
            httpCallback.onRespnose(res);
        }
    }
}

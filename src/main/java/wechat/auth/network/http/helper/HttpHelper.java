/*
 * Fires one GET per call on its own new thread with a fresh OkHttpClient, so the caller never
 * blocks. The result comes back only as a Message handled on the handler's Looper.
 */
package wechat.auth.network.http.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录的网络请求：a GET on a worker thread whose answer goes to the handler as a message with
 * the given what, the body text under "result" (request) or the body bytes under "imgdata"
 * (loadImage). A failed request sends nothing.
 */
public class HttpHelper {

    public static void request(Handler handler, String url, int what) {
        get(handler, url, what, false);
    }

    public static void loadImage(Handler handler, String url, int what) {
        get(handler, url, what, true);
    }

    private static void get(final Handler handler, final String url, final int what, final boolean image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks this worker thread until the response arrives. bytes or
                    // string then reads the whole body into memory.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().get().url(url).build();
                    Response response = client.newCall(request).execute();
                    Bundle data = new Bundle();
                    if (image) {
                        data.putByteArray("imgdata", response.body().bytes());
                    } else {
                        // Any response that arrives is delivered, whatever its status code. Only
                        // an exception skips the message.
                        data.putString("result", response.body().string());
                    }
                    // Message.obtain makes the handler the target and sets what as the code the
                    // receiver switches on.
                    Message msg = Message.obtain(handler, what);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

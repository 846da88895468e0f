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

    public static void request(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().get().url(url).build();
                    Response response = client.newCall(request).execute();
                    Bundle data = new Bundle();
                    data.putString("result", response.body().string());
                    send(handler, what, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void loadImage(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().get().url(url).build();
                    Response response = client.newCall(request).execute();
                    Bundle data = new Bundle();
                    data.putByteArray("imgdata", response.body().bytes());
                    send(handler, what, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void send(Handler handler, int what, Bundle data) {
        Message msg = Message.obtain(handler, what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}

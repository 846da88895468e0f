/*
 * Sends form-encoded POST requests and reads their text replies. post() builds a Callback holding
 * the full address and the parameters, setCallback stores the listener on the client, and
 * execute() hands the Callback to an HttpRequestThread. connect() opens, configures and sends the
 * request and returns the connection only when the status is 200; getResponse() then reads its
 * body. Failures are printed and reported through the one callback field, which every request made
 * through the same client shares.
 */
package com.pelvalix.mirror.dlna.http;

import android.text.TextUtils;

import app.http.server.HttpRequestThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    public static HttpClient instance;
    /**
     * Both limits are 20,000 ms; setDefaultConfigure applies them as the read and connect
     * timeouts.
     */
    public final int TIME_OUT_READ = 20 * 1000;
    public final int TIME_OUT_CONNECT = 20 * 1000;

    public HttpCallback callback;

    public HttpClient() {
    }

    /**
     * 单例
     */
    public static HttpClient getInstance() {
        // The lock is taken on every call, so only one instance is created even when threads race.
        synchronized (HttpClient.class) {
            if (instance == null) {
                instance = new HttpClient();
            }
        }
        return instance;
    }

    /**
     * post请求
     */
    public Callback post(String url, Map<String, String> param) {
        // For url "login" the address is the fixed base followed by "login?"; the parameters are
        // not added to it but are later written into the request body.
        return new Callback("http://api.example/" + url + "?", param);
    }

    public class Callback {
        public final HttpClient client = HttpClient.this;
        public String url;
        public Map<String, String> params;

        public Callback(String url, Map<String, String> param) {
            this.params = param;
            this.url = url;
        }

        public Callback(String url) {
            this.url = url;
        }

        public Callback setCallback(HttpCallback callback) {
            // The listener is stored on the enclosing client, not on this Callback, so with the
            // shared instance a later setCallback replaces the listener for requests already under
            // way.
            HttpClient.this.callback = callback;
            return this;
        }

        public void execute() {
            new HttpRequestThread(this).start();
        }
    }

    /**
     * Returns null in every failure case, after notifying the callback if one is set, so a caller
     * gets either a connection with status 200 or null.
     */
    public final HttpURLConnection connect(String url, Map<String, String> params) {
        //判空
        if (TextUtils.isEmpty(url)) {
            // 地址为空，回调失败
            if (callback != null) callback.onFailed(new NullPointerException("url must not null"));
            return null;
        }

        HttpURLConnection conn = getConn(url);
        if (conn == null) {
            return null;
        }

        setDefaultConfigure(conn);
        try {
            // Configuration has to come before connect(), since HttpURLConnection rejects changes
            // to the method and request properties once connected.
            conn.connect();

            //发送post请求
            sendPostRequest(conn, params);

            // Any status other than 200, including other 2xx codes, is reported to the callback as
            // a failure carrying that code.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return conn;
            } else {
                // 其他错误码
                if (callback != null) {
                    callback.onFailed(new IOException(" error code " + code));
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(e);
            }
        }
        return null;
    }


    /**
     * 创建HttpURLConnection
     */
    private HttpURLConnection getConn(String url) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            return conn;
        } catch (Exception e) {
            if (callback != null) callback.onFailed(e);
            e.printStackTrace();
            return null;
        }
    }

    private void setDefaultConfigure(HttpURLConnection conn) {
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setReadTimeout(TIME_OUT_CONNECT);
            conn.setConnectTimeout(TIME_OUT_READ);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务端发送post请求
     *
     * @param conn HttpURLConnection对象
     */
    private void sendPostRequest(HttpURLConnection conn, Map<String, String> params) {
        OutputStream os = null;
        try {
            os = conn.getOutputStream();
            // Write errors are only printed, so connect() still goes on to read a status.
            os.write(getParams(params));
            os.flush();// 将缓存中的内容保存
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将map转换为请求参数
     *
     * @param params 参数
     * @return 字节数组
     */
    private byte[] getParams(Map<String, String> params) {
        // Example: {a=1, b=2} builds "a=1&b=2&" and the last '&' is cut to give "a=1&b=2"; keys
        // and values are appended as given, an empty map gives an empty body, and params must be
        // non-null.
        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
            buffer.append("&");
        }

        String all = buffer.toString();
        int end = all.lastIndexOf("&");
        String paramsStr = (end >= 0 ? all.substring(0, end) : all).trim();
        // The bytes use the platform default charset.
        return paramsStr.getBytes();
    }

    /**
     * Example: "u" with {a=1, b=2} gives "u/a=1&b=2", since '&' is left out only right after the
     * '/'; map must be non-null for the loop.
     */
    private String getRequest(String url, Map<String, String> map) {
        StringBuffer buffer = new StringBuffer();

        // 对传进来的url，后面开始进行拼接
        buffer.append(url);
        if (map != null && map.size() != 0) {
            buffer.append("/");
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!buffer.toString().trim().endsWith("/")) {
                buffer.append("&");
            }

            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
        }

        String urlStr = buffer.toString().trim();
        return urlStr;
    }

    /**
     * 读取响应内容
     *
     * @param conn 已连接的HttpURLConnection对象
     * @return 返回服务器响应的内容，只考虑了String类型的情况，文件流就不管了
     */
    public final String getResponse(HttpURLConnection conn) {
        BufferedReader reader = null;
        String line;
        StringBuffer response = new StringBuffer();

        try {
            // 获取响应内容
            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "utf-8"));

            // readLine drops line terminators, so a multi-line body comes back joined into one
            // string.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            return response.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailed(e);
        }

        // Reached only after a read failure, which has already been passed to the callback.
        return null;
    }
}

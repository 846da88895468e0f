/*
 * Fetches an agreement document in two network steps on background threads and reports a local
 * file URL through a callback. sendRequestWithOkHttp keeps the context and type, then on a new
 * thread GETs the address and passes the body to showResponse, which parses it into AgreementInfo
 * and, when its code is 0, starts DownloadAgreementThread on the returned agreeUrl. That thread
 * saves the download under the external cache's "agreement" folder and calls onSuccess. Failures
 * go to onFailed when a callback is set; every callback runs on a worker thread, not the caller's
 * thread.
 */
package com.obbetia.icast.phone.update;

import android.content.Context;

import com.obbetia.icast.phone.bean.AgreementData;
import com.obbetia.icast.phone.bean.AgreementInfo;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AgreementHelper {

    public void setAgreementHelperCallback(
        AgreementHelperCallback agreementHelperCallback) {
        this.agreementHelperCallback = agreementHelperCallback;
    }

    /**
     * Should be set before a request is sent; it is read on the background threads, and each
     * report is skipped while it is null.
     */
    public AgreementHelperCallback agreementHelperCallback;
    public Context mContext;
    public String type;


    /**
     * 请求地址
     *
     * @param address
     */
    public void sendRequestWithOkHttp(final Context context, final String address, final String type) {
        // Stored in fields because the download thread, started later, reads the context to find
        // the cache folder and the type to name the file.
        this.mContext = context;
        this.type = type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get().url(address).build();
                    Response response = client.newCall(request).execute();
                    // The whole body is read as one string; any exception here, including a
                    // network error, goes to onFailed with its message.
                    String responseData = response.body().string();
                    showResponse(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (agreementHelperCallback != null) {
                        agreementHelperCallback.onFailed(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 处理请求的返回结果
     *
     * @param response
     */
    private void showResponse(String response) {
        if (response != null && response.length() > 0) {
            Gson jsonParser = new Gson();
            AgreementInfo agreementInfo = jsonParser.fromJson(response, AgreementInfo.class);
            // Only code 0 continues to the download; any other code returns without calling either
            // callback method.
            if (agreementInfo.getCode() == 0) {
                AgreementData data = agreementInfo.getData();
                String agreeVersion = data.getAgreeVersion();
                String agreeUrl = data.getAgreeUrl();
                //获取到协议的地址之后，请求下载协议
                downloadAgreement(agreeUrl);
            }
        } else {
            // An empty or null body is reported as a data error.
            if (agreementHelperCallback != null) {
                agreementHelperCallback.onFailed("数据异常");
            }

        }

    }

    private void downloadAgreement(final String downloadUrl) {
        new DownloadAgreementThread(downloadUrl).start();
    }


    private class DownloadAgreementThread extends Thread {
        public String downloadUrl;
        public long process;

        public DownloadAgreementThread(String downloadUrl) {
            this.process = 0;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            // Builds a path such as "<external cache>/agreement/" by string concatenation of the
            // cache folder.
            String cacheDir = mContext.getExternalCacheDir() + "/" + "agreement" + "/";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(downloadUrl).build();
            try {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                Response response = client.newCall(request).execute();
                try {
                    ResponseBody body = response.body();
                    // A null body returns without any callback.
                    if (body == null) {
                        return;
                    } else {
                        long total = body.contentLength();
                        is = body.byteStream();
                        File file = new File(cacheDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Named from the request's type, e.g. "privacy" gives
                        // "privacy_agreement.html", so a new download of that type overwrites the
                        // earlier file.
                        File f = new File(cacheDir, type + "_agreement.html");
                        fos = new FileOutputStream(f);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            // process accumulates the number of bytes written so far.
                            process += len;

                        }
                        fos.flush();
                        String url = "file://" + f.getAbsolutePath();
                        if (agreementHelperCallback != null) {
                            agreementHelperCallback.onSuccess(url);
                        }
                    }
                } catch (Exception e) {
                    if (agreementHelperCallback != null) {
                        agreementHelperCallback.onFailed(e.getMessage());
                    }
                    e.printStackTrace();
                } finally {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }
            } catch (IOException e) {
                // Catches failures from execute and from closing the streams; errors while copying
                // are reported by the inner catch.
                e.printStackTrace();
                if (agreementHelperCallback != null) {
                    agreementHelperCallback.onFailed(e.getMessage());
                }
            }

        }
    }

    /**
     * Implemented by callers to receive either the local file URL or an error message.
     */
    public interface AgreementHelperCallback {
        public void onSuccess(String filePath);

        public void onFailed(String errorMessage);
    }
}

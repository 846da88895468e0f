/*
 * Runs a version check on a new thread: the JSON answer is parsed into AppInfo, its version code
 * is compared with the installed one, and a newer version starts a second thread that downloads
 * the APK. Both steps share the listener field and mActivity, which
 * sendCheckUpgradeRequestWithOkHttp stores before anything reads it. Any exception in either
 * thread ends in onUpgradeFailed with the exception's message, including a parse error or a
 * version code that is not a number.
 */
package com.obbetia.icast.phone.update;

import android.app.Activity;

import com.google.gson.Gson;
import com.obbetia.icast.phone.bean.AppInfo;
import com.obbetia.icast.phone.constants.URLConstants;
import com.obbetia.icast.phone.utils.UtilClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 检测升级：asks the app server (URLConstants.URL_UPGRADE) for the latest version (AppInfo) and
 * compares its version code with the installed one. When it is newer, the APK is downloaded into
 * UtilClass.getAppDir, reporting progress in percent, and handed over to be installed. All
 * callbacks run on worker threads, not the caller's thread.
 */
public class UpgradeHelper {

    /**
     * Read at each callback, so a listener set after the check has started still gets the
     * callbacks that follow, and null silences them.
     */
    public CheckUpgradeCallback checkUpgradeCallback;
    /**
     * Used by showResponse for the installed version code and by the download thread for the
     * target directory; a new check replaces it.
     */
    public Activity mActivity;

    public void setCheckUpgradeCallback(CheckUpgradeCallback checkUpgradeCallback) {
        this.checkUpgradeCallback = checkUpgradeCallback;
    }

    /**
     * 请求升级信息
     *
     * @param activity
     */
    public void sendCheckUpgradeRequestWithOkHttp(final Activity activity) {
        this.mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get().url(URLConstants.URL_UPGRADE).build();
                    // execute blocks this worker thread until the answer arrives; a network error
                    // throws and the catch below reports it.
                    Response response = client.newCall(request).execute();
                    // The body is read as text whatever the status; a body that is not the
                    // expected JSON makes Gson throw, and the catch reports that.
                    String responseData = response.body().string();
                    showResponse(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (checkUpgradeCallback != null) {
                        checkUpgradeCallback.onUpgradeFailed(e.getMessage());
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
        // An empty body counts as bad data; a null version code throws NullPointerException inside
        // the caller's try and is reported as a failure.
        if (response != null && response.length() > 0) {
            AppInfo appInfo = new Gson().fromJson(response, AppInfo.class);
            // The version code is text: parsed, so that "10" is above "9".
            boolean isNeedUpgrade = Long.parseLong(appInfo.getVersionCode().trim()) > UtilClass.getVerCode(mActivity);
            if (checkUpgradeCallback != null) {
                checkUpgradeCallback.onIsNeedUpgrade(isNeedUpgrade, appInfo.getForcedUpgrade());
            }
            // E.g. server "12" against installed 11 starts the download, "11" stops here, and
            // "1.2" already threw NumberFormatException in the parse above.
            if (isNeedUpgrade) {
                //有新版本，下载安装包
                new DownloadApkThread(appInfo.getApkUrl(), appInfo.getApkName()).start();
            }
        } else {
            if (checkUpgradeCallback != null) {
                checkUpgradeCallback.onUpgradeFailed("数据异常");
            }
        }
    }

    /**
     * Streams the APK to a file, counting the bytes read in process, and reports whole-percent
     * progress, then success with the file or failure.
     */
    private class DownloadApkThread extends Thread {
        public String downloadUrl;
        public String apkName;
        public long process;

        public DownloadApkThread(String downloadUrl, String apkName) {
            this.process = 0;
            this.downloadUrl = downloadUrl;
            this.apkName = apkName;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(downloadUrl).build();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                byte[] buf = new byte[2048];
                int len;
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // A non-2xx answer or a missing body becomes an IOException, such as "download
                    // failed: 404", so it is reported like any other failure.
                    throw new IOException("download failed: " + response.code());
                }
                long total = body.contentLength();
                is = body.byteStream();
                // An earlier download of the same name is overwritten.
                File file = new File(UtilClass.getAppDir(mActivity), apkName);
                fos = new FileOutputStream(file);
                long percent = -1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    process += len;
                    // Reported only when the whole percent changes; an unknown length reports none.
                    if (total > 0 && process * 100 / total != percent) {
                        // Integer division: with total 2,000,000, the first 2048-byte read gives 0
                        // and is reported because percent starts at -1, and 1 follows once 20,000
                        // bytes are in.
                        percent = process * 100 / total;
                        if (checkUpgradeCallback != null) {
                            checkUpgradeCallback.onUpgradeProgress(percent);
                        }
                    }
                }
                fos.flush();
                fos.close();
                // Nulled after closing so the finally block does not close it again; an error
                // while closing goes to onUpgradeFailed, not to success.
                fos = null;
                if (checkUpgradeCallback != null) {
                    checkUpgradeCallback.onUpgradeSuccess(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (checkUpgradeCallback != null) {
                    checkUpgradeCallback.onUpgradeFailed(e.getMessage());
                }
            } finally {
                try {
                    if (is != null) is.close();
                    // Closes whatever is still open after a failure; errors while closing are only
                    // printed.
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All methods are called from background threads.
     */
    public interface CheckUpgradeCallback {
        /**
         * @param isNeedUpgrade the server's version is newer than the installed one
         * @param forcedUpgrade 1: the upgrade is forced
         */
        void onIsNeedUpgrade(boolean isNeedUpgrade, int forcedUpgrade);

        void onUpgradeSuccess(File file);

        void onUpgradeFailed(String errMsg);

        /**
         * @param percent 0..100
         */
        void onUpgradeProgress(long percent);
    }
}

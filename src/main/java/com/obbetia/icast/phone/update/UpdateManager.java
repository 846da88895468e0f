/*
 * checkUpdate registers a callback on mUpgradeHelper before sending the request, so every result
 * comes back through that callback. Only the need-upgrade answer reaches the listener; download
 * success and failure are only logged, and progress is ignored.
 */
package com.obbetia.icast.phone.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * The older home's update check (MainActivity): asks the app server through UpgradeHelper and
 * tells mCheckUpdateListener, on the main thread, whether a newer version is offered. A newer APK
 * is downloaded by UpgradeHelper as for the home screen. context must be an Activity.
 */
public class UpdateManager {
    public static final String TAG = "UpdateManager";

    /**
     * Static, so one listener is shared by every UpdateManager and stays set until it is replaced.
     */
    public static CheckUpdateListener mCheckUpdateListener;

    public Context mContext;
    public UpgradeHelper mUpgradeHelper = new UpgradeHelper();

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdate() {
        // Posting to the main looper makes the listener run on the UI thread, whichever thread the
        // helper calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        mUpgradeHelper.setCheckUpgradeCallback(new UpgradeHelper.CheckUpgradeCallback() {
            @Override
            public void onIsNeedUpgrade(final boolean isNeedUpgrade, int forcedUpgrade) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, not when checkUpdate was
                        // called, so a listener set in between still gets the answer.
                        if (mCheckUpdateListener != null) {
                            mCheckUpdateListener.CheckUpdateListener(isNeedUpgrade);
                        }
                    }
                });
            }

            @Override
            public void onUpgradeSuccess(File file) {
                Log.i(TAG, "downloaded " + file);
            }

            @Override
            public void onUpgradeFailed(String errMsg) {
                Log.e(TAG, "" + errMsg);
            }

            @Override
            public void onUpgradeProgress(long percent) {
            }
        });
        // The cast throws ClassCastException if mContext is not an Activity.
        mUpgradeHelper.sendCheckUpgradeRequestWithOkHttp((Activity) mContext);
    }

    public interface CheckUpdateListener {
        void CheckUpdateListener(Boolean hasUpdate);
    }
}

/*
 * Nested listener types for asynchronous device replies. Twelve of the thirteen pair a result
 * callback with an error callback that takes an Exception. CheckTVFuntionListener has only a
 * boolean callback and so has no error path. Most results are Strings left to the receiver to
 * parse. ConnectResultListener gives a DeviceInfo instead, and CheckDLNADeviceListener gives a
 * boolean.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;

public interface IDeviceConnectListener {
    interface OpenAppListener {
        void onOpenApp(String result);
        void onOpenAppError(Exception e);
    }
    interface GetTvInfoListener {
        void onGetTvInfo(String result);
        void onGetTvInfoError(Exception e);
    }

    interface GetAppListListener {
        void onAppListResult(String result);
        void onAppListResultError(Exception e);
    }

    /**
     * Several DeviceControllerListener requests share this type, so the meaning of the onFunction
     * String depends on the request that was issued.
     */
    interface GetTVFunctionListener {
        void onFunction(String result);
        void onFunctionError(Exception e);
    }

    interface CheckTVFuntionListener {
        void onCheck(boolean result);
    }

    /**
     * Passed to each connect call and also registered through addDeviceConnectCallBack.
     */
    interface ConnectResultListener {
        void onConnectSuccess(DeviceInfo result);

        void onConnectError(Exception e);

    }

    interface GetSessionDataListener {
        void onSessionData(String result);

        void onSessionDataError(Exception e);
    }


    interface GetTvMediaSourceListener {
        void onMediaSource(String result);

        void onMediaSourceError(Exception e);
    }

    interface GetTvSourceListener {
        void onSourceInfo(String result);

        void onSourceInfoError(Exception e);
    }

    interface CheckDLNADeviceListener {
        void onCheckDevice(boolean result);
        void onCheckDeviceError(Exception e);
    }

    interface ScreenShotsListener {
        void onScreenShots(String result);
        void onScreenShotsError(Exception e);
    }

    interface RemoteControlListener {
        void remoteControl(String result);
        void remoteControlError(Exception e);
    }

    interface  ScreenSaverListener {
        void onScreenSaver(String result);
        void onScreenSaverError(Exception e);
    }
}

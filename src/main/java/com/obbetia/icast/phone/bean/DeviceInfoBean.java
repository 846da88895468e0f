/*
 * Wraps a DeviceInfo together with three boolean support markers that callers fill in separately.
 * The constructor takes only the DeviceInfo, so every marker begins false until its setter runs.
 */
package com.obbetia.icast.phone.bean;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;

//设备信息 data
public class DeviceInfoBean {
    /**
     * Stored by reference, so changes to the passed DeviceInfo show through getDeviceInfo.
     */
    public DeviceInfo deviceInfo;
    public boolean isSupportFMir;
    public boolean isSupportMir;
    public boolean isSupportFAudio;

    /**
     * A null DeviceInfo is accepted and stored as is.
     */
    public DeviceInfoBean(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isSupportFAudio() {
        return isSupportFAudio;
    }

    public boolean isSupportFMir() {
        return isSupportFMir;
    }

    public boolean isSupportMir() {
        return isSupportMir;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The setters drop the "is" prefix while the getters keep it, matching the usual boolean bean
     * naming of isX/setX.
     */
    public void setSupportFAudio(boolean supportFAudio) {
        isSupportFAudio = supportFAudio;
    }

    public void setSupportFMir(boolean supportFMir) {
        isSupportFMir = supportFMir;
    }

    public void setSupportMir(boolean supportMir) {
        isSupportMir = supportMir;
    }
}

/*
 * Built once per discovered RemoteDevice. The constructor copies three values out of the
 * description, so later changes to the RemoteDevice are not reflected here. The other fields only
 * change through their setters.
 */
package com.pelvalix.mirror.dlna.bean;

import org.jupnp.model.meta.RemoteDevice;

/**
 * One TV found by UPnP. Name, IP and model description come from the device description; the TV
 * info (model, mac, chip, skymid, version, id, cast config) is filled in later from the TV's own
 * answer (DLNASocketManager.formatDevice) and stays null until then.
 */
public class DeviceInfo {
    public RemoteDevice device;
    public String name;
    /**
     * The host of the device description's URL.
     */
    public String deviceIP;
    /**
     * Empty, not null, when the description has none, since callers test it with contains().
     */
    public String modelDescription;
    public String deviceModel;
    public String deviceMac;
    public String deviceChip;
    public String deviceSkymid;
    public String deviceVersion;
    public String deviceID;
    public String castConfig;
    /**
     * False until setbSupportMir is called.
     */
    public boolean bSupportMir;

    /**
     * The device, its details and its model details are used without checks, so each must be
     * non-null or the constructor throws NullPointerException.
     */
    public DeviceInfo(RemoteDevice device) {
        this.device = device;
        this.name = device.getDetails().getFriendlyName();
        // Only the host part is kept, dropping the port and path of the description URL; if the
        // URL holds a host name, that name is stored instead of an IP address.
        this.deviceIP = device.getIdentity().getDescriptorURL().getHost();
        String description = device.getDetails().getModelDetails().getModelDescription();
        this.modelDescription = description == null ? "" : description;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * The setters only store the values; nothing here checks them or derives anything from the
     * TV's answer.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceChip() {
        return deviceChip;
    }

    public void setDeviceChip(String deviceChip) {
        this.deviceChip = deviceChip;
    }

    public void setDeviceSkymid(String deviceSkymid) {
        this.deviceSkymid = deviceSkymid;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getCastConfig() {
        return castConfig;
    }

    public void setCastConfig(String castConfig) {
        this.castConfig = castConfig;
    }

    public boolean isbSupportMir() {
        return bSupportMir;
    }

    public void setbSupportMir(boolean bSupportMir) {
        this.bSupportMir = bSupportMir;
    }
}

/*
 * Serializable record of one installed app: its name, main activity, version name and code,
 * package name, a system-app marker and a flag. All seven values are Strings with plain getters
 * and setters, so any true/false or numeric meaning lives in the text callers store.
 */
package com.obbetia.icast.phone.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it and objects serialized by the earlier shape then fail to deserialize.
 */
public class AppListInfo implements Serializable {
    /**
     * A String, not a boolean, so checks must compare text, and null differs from any value.
     */
    public String isSystemApp;
    public String appName;
    public String mainActivity;
    public String versionName;
    public String versionCode;
    public String pkgName;
    /**
     * A free-form String with no fixed set of values here.
     */
    public String flag;

    public String getAppName() {
        return appName;
    }

    public String getFlag() {
        return flag;
    }

    public String getIsSystemApp() {
        return isSystemApp;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Returned as text; numeric comparison needs parsing first.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIsSystemApp(String isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

/*
 * Describes one application package: its location, version strings, checksum, name, whether it is
 * marked forced, and message texts. All values are plain public fields set without validation, and
 * toString renders every field for logging.
 */
package com.obbetia.icast.phone.bean;

/**
 * Every field except forcedUpgrade is a String, so numeric values such as the version code arrive
 * as text.
 */
public class AppInfo {
    //包名
    public String packageName;
    //App地址
    public String apkUrl;
    //App版本名
    public String versionName;
    //App版本号
    public String versionCode;
    //App的MD5
    public String apkMd5;
    //App名称
    public String apkName;
    //App是否强制升级
    public int forcedUpgrade;
    //提示信息
    public String msg;
    //升级提示
    public String upgradeInfo;

    public String getApkMd5() {
        return apkMd5;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * Returned as stored; nothing here limits it to 0 or 1, so callers decide which values count
     * as forced.
     */
    public int getForcedUpgrade() {
        return forcedUpgrade;
    }

    public String getMsg() {
        return msg;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * A String, so comparing two versions numerically needs parsing; as text, "100" orders before
     * "99".
     */
    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Any int is accepted, including negatives.
     */
    public void setForcedUpgrade(int forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Prints all nine fields starting with apkName rather than in declaration order. String
        // values are quoted and forcedUpgrade is not, and a null field prints as null, e.g.
        // AppInfo{apkName='null', ..., forcedUpgrade=0, ...}.
        return "AppInfo{" +
                "apkName='" + apkName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", forcedUpgrade=" + forcedUpgrade +
                ", msg='" + msg + '\'' +
                ", upgradeInfo='" + upgradeInfo + '\'' +
                '}';
    }
}

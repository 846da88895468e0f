/*
 * Describes one app tile: name, background color text, introduction text, image URL and checksum,
 * start command, package name, an integer order and an installed marker. Fields are public, and
 * every setter assigns without validation.
 */
package com.obbetia.icast.phone.bean;

public class GameAppInfo {
    public String appName;
    /**
     * Kept as raw text; nothing here parses or checks the color format.
     */
    public String bgColor;
    public String introduce;
    public String imgMd5;
    public String imgUrl;
    /**
     * Stored as given; nothing here runs or validates it.
     */
    public String startCmd;
    public String packageName;
    /**
     * An int defaulting to 0, unlike AdImageData, where order is a String, so the two sort
     * differently.
     */
    public int order;
    /**
     * Defaults to false until setInstall is called.
     */
    public boolean isInstall;

    public String getAppName() {
        return appName;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getOrder() {
        return order;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStartCmd() {
        return startCmd;
    }

    /**
     * Shares its name with the public field; both read the same value.
     */
    public boolean isInstall() {
        return isInstall;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Writes the isInstall field; the parameter name drops the "is" prefix.
     */
    public void setInstall(boolean install) {
        isInstall = install;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStartCmd(String startCmd) {
        this.startCmd = startCmd;
    }
}

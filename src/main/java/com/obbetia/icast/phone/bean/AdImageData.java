/*
 * Plain data holder for one image entry: an optional drawable resource id, a checksum, name, URL,
 * ordering key and pixel size. Every field is public and every setter stores its argument with no
 * check, so direct field writes and setter calls behave the same.
 */
package com.obbetia.icast.phone.bean;

public class AdImageData {
    /**
     * Defaults to 0 when never set, since it is a primitive int.
     */
    public int drawableId;
    public String imgMd5;
    public String imgName;
    public String imgUrl;
    /**
     * Kept as a String, so sorting by it compares text: "10" sorts before "9" unless the value is
     * parsed first.
     */
    public String order;
    /**
     * Width and height default to 0 and are never checked against negative values.
     */
    public int imgWidth;
    public int imgHeight;

    public int getDrawableId() {
        return drawableId;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public String getImgName() {
        return imgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public String getOrder() {
        return order;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}

/*
 * Maps a JSON reply for Gson: top-level code and msg, plus a "data" array whose elements become
 * RecommendInfoBean records. Each record holds image URLs at two sizes, preview and thumbnail
 * URLs, an author, a title and an MD5 string, and likes, previews and used counts. @SerializedName
 * ties the JSON keys to the Java fields, so a field can be renamed without changing parsing, but
 * an edited annotation value stops that key from being read. Both classes implement Serializable.
 */
package com.pelvalix.mirror.dlna.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScreenSaverListBean implements Serializable {

    /**
     * Gson leaves this null when the reply has no "data" key, so code iterating it needs a null
     * check.
     */
    @SerializedName("data")
    public List<RecommendInfoBean> recommendInfoBeans;
    /**
     * code and msg carry no annotation, so their JSON keys must be exactly code and msg.
     */
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<RecommendInfoBean> getRecommendInfoBeans() {
        return recommendInfoBeans;
    }

    public void setRecommendInfoBeans(List<RecommendInfoBean> recommendInfoBeans) {
        this.recommendInfoBeans = recommendInfoBeans;
    }

    public static class RecommendInfoBean implements Serializable{

        @SerializedName("img1080P_url")
        public String img1080PUrl;
        @SerializedName("img720P_url")
        public String img720PUrl;
        @SerializedName("img_author")
        public String imgAuthor;
        @SerializedName("img_md5")
        public String imgMd5;
        @SerializedName("img_title")
        public String imgTitle;
        /**
         * The keys imgpreview_url and imgthum_url have no underscore after img, unlike the other
         * URL keys, and the annotations must keep that spelling.
         */
        @SerializedName("imgpreview_url")
        public String imgpreviewUrl;
        @SerializedName("imgthum_url")
        public String imgthumUrl;
        /**
         * Filled from keys of the same name; a missing key leaves 0.
         */
        public int likes;
        public int previews;
        public int used;

        public String getImg1080PUrl() {
            return img1080PUrl;
        }

        public void setImg1080PUrl(String img1080PUrl) {
            this.img1080PUrl = img1080PUrl;
        }

        public String getImg720PUrl() {
            return img720PUrl;
        }

        public void setImg720PUrl(String img720PUrl) {
            this.img720PUrl = img720PUrl;
        }

        public String getImgAuthor() {
            return imgAuthor;
        }

        public void setImgAuthor(String imgAuthor) {
            this.imgAuthor = imgAuthor;
        }

        public String getImgMd5() {
            return imgMd5;
        }

        public void setImgMd5(String imgMd5) {
            this.imgMd5 = imgMd5;
        }

        public String getImgTitle() {
            return imgTitle;
        }

        public void setImgTitle(String imgTitle) {
            this.imgTitle = imgTitle;
        }

        public String getImgpreviewUrl() {
            return imgpreviewUrl;
        }

        public void setImgpreviewUrl(String imgpreviewUrl) {
            this.imgpreviewUrl = imgpreviewUrl;
        }

        public String getImgthumUrl() {
            return imgthumUrl;
        }

        public void setImgthumUrl(String imgthumUrl) {
            this.imgthumUrl = imgthumUrl;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getPreviews() {
            return previews;
        }

        public void setPreviews(int previews) {
            this.previews = previews;
        }

        public int getUsed() {
            return used;
        }

        public void setUsed(int used) {
            this.used = used;
        }
    }
}

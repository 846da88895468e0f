/*
 * Holds two lists of MD5 strings, one for photos and one for videos; the fields are public and
 * keep the lists exactly as passed to the constructor or setters.
 */
package com.obbetia.icast.phone.socket.model;

import java.util.List;

public class FamilyPhotoMd5 {
    public List<String> photoMd5s;
    public List<String> videoMd5s;

    public FamilyPhotoMd5(List<String> photoMd5s, List<String> videoMd5s) {
        this.photoMd5s = photoMd5s;
        this.videoMd5s = videoMd5s;
    }

    public List<String> getPhotoMd5s() {
        return photoMd5s;
    }

    public List<String> getVideoMd5s() {
        return videoMd5s;
    }

    public void setPhotoMd5s(List<String> photoMd5s) {
        this.photoMd5s = photoMd5s;
    }

    public void setVideoMd5s(List<String> videoMd5s) {
        this.videoMd5s = videoMd5s;
    }
}

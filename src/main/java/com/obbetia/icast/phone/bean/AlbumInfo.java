/*
 * Groups a named set of ImageData items, with an optional URL, behind public fields and plain
 * accessors.
 */
package com.obbetia.icast.phone.bean;

import com.pelvalix.mirror.dlna.bean.ImageData;

import java.util.ArrayList;

public class AlbumInfo {

    public String name;
    public String url;
    /**
     * The list passed in is stored by reference, not copied, so later changes to the caller's list
     * show here.
     */
    public ArrayList<ImageData> images;

    /**
     * Sets only name and images, so url stays null until setUrl is called.
     */
    public AlbumInfo(String name, ArrayList<ImageData> images) {
        this.name = name;
        this.images = images;
    }

    public ArrayList<ImageData> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setImages(ArrayList<ImageData> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

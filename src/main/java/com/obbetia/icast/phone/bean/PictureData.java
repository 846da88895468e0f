/*
 * Pairs an ImageData with a checked marker, both set together by the only constructor.
 */
package com.obbetia.icast.phone.bean;

import com.pelvalix.mirror.dlna.bean.ImageData;

public class PictureData {
    public ImageData imageData;
    public boolean isChecked;

    /**
     * There is no no-argument constructor, so every instance starts with an explicit checked
     * state.
     */
    public PictureData(ImageData imageData, boolean isChecked) {
        this.imageData = imageData;
        this.isChecked = isChecked;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Replaces the marker in place; other holders of this object see the change.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }
}

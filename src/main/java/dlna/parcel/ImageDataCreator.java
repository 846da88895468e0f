/*
 * Rebuilds an ImageData from a Parcel by reading id, parentID, tittle, size, resolution and data
 * in that order. The writing side must match this order and these types exactly, or later fields
 * are misread.
 */
package dlna.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalix.mirror.dlna.bean.ImageData;

public final class ImageDataCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        // The returned array holds only nulls until the framework fills it.
        return new ImageData[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        ImageData data = new ImageData();
        data.id = source.readLong();
        data.parentID = source.readLong();
        data.tittle = source.readString();
        data.size = source.readLong();
        data.resolution = source.readString();
        data.data = source.readString();
        return data;
    }
}

/*
 * Rebuilds a VideoData from a Parcel by reading id, parentID, tittle, size, duration, resolution,
 * url and thumbnailPath in that order. The writing side must match this order and these types
 * exactly, or later fields are misread.
 */
package dlna.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalix.mirror.dlna.bean.VideoData;

public final class VideoDataCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        // The returned array holds only nulls until the framework fills it.
        return new VideoData[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        VideoData data = new VideoData(true);
        data.id = source.readLong();
        data.parentID = source.readLong();
        data.tittle = source.readString();
        data.size = source.readLong();
        data.duration = source.readLong();
        data.resolution = source.readString();
        data.url = source.readString();
        data.thumbnailPath = source.readString();
        return data;
    }
}

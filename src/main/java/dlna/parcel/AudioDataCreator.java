/*
 * Rebuilds an AudioData from a Parcel by reading its fields in a fixed order: id, parentID,
 * tittle, size, duration, url, singer, albumId. The writing side must write the same types in the
 * same order, or every later field is misread.
 */
package dlna.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalix.mirror.dlna.bean.AudioData;

public final class AudioDataCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        AudioData data = new AudioData();
        data.id = source.readLong();
        data.parentID = source.readLong();
        data.tittle = source.readString();
        data.size = source.readLong();
        data.duration = source.readLong();
        data.url = source.readString();
        data.singer = source.readString();
        data.albumId = source.readInt();
        return data;
    }

    @Override
    public Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, for the Parcelable framework to fill.
        return new AudioData[size];
    }
}

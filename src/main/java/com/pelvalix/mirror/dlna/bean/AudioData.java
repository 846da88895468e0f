/*
 * Describes one audio file for casting and carries it between components as a Parcel, adding its
 * own fields after the common ones that the inherited writeHead writes.
 */
package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import dlna.parcel.AudioDataCreator;

/**
 * Music item given to a renderer as DIDL-Lite metadata plus a fetch URI on the phone's own server.
 */
public class AudioData extends MediaData implements Parcelable
{

	/**
	 * Android looks up this static field by name when it recreates an AudioData from a Parcel.
	 */
	public static final Parcelable.Creator<AudioData> CREATOR = new AudioDataCreator();
	/**
	 * Milliseconds.
	 */
	public long duration;
	/**
	 * Path of the file on the phone.
	 */
	public String url;
	public String singer;
	/**
	 * MediaStore album id, used for the album art.
	 */
	public int albumId;

	@Override
	public int describeContents()
	{
		// 0 means no file descriptors are written.
		return 0;
	}

	/**
	 * paramString is not used, as in ImageData; the resource declares the MIME type guessed from
	 * the file name in url, or audio/mpeg when that gives no audio type.
	 */
	@Override
	public String getMediaData(String paramString)
	{
		return didlLite("object.item.audioItem.musicTrack", mimeOf(url, "audio/", "audio/mpeg"));
	}

	@Override
	public String getURI(String paramString)
	{
		// Hands off to the inherited serverUri with "audio" as its second argument; paramString is
		// passed through unchanged.
		return serverUri(paramString, "audio");
	}

	/**
	 * Writes id, parentID, tittle, size, duration, url, singer and albumId in this order, the order
	 * AudioDataCreator reads them back.
	 */
	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		writeHead(paramParcel);
		paramParcel.writeLong(this.duration);
		paramParcel.writeString(this.url);
		paramParcel.writeString(this.singer);
		paramParcel.writeInt(this.albumId);
	}
}

/*
 * Describes one phone video for a DLNA renderer and carries it across Parcels. getMediaData and
 * getURI supply only the video-specific inputs: the item class, a MIME prefix with its fallback,
 * and the "video" kind. They pass these to the inherited didlLite, mimeOf and serverUri helpers.
 * writeToParcel adds the four video fields after the shared head that writeHead writes.
 */
package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import dlna.parcel.VideoDataCreator;

/**
 * Video item given to a renderer as DIDL-Lite metadata plus a fetch URI on the phone's own server.
 */
public class VideoData extends MediaData implements Parcelable
{

	/**
	 * Android looks up this exact public static field by name when unparcelling, so its name and
	 * modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<VideoData> CREATOR = new VideoDataCreator();
	/**
	 * Milliseconds.
	 */
	public long duration;
	public String resolution;
	/**
	 * Path of the file on the phone.
	 */
	public String url;
	public String thumbnailPath;

	/**
	 * paramBoolean (a local file or not) is what VideoDataCreator and the browse task pass; as
	 * nothing reads it, it is not kept.
	 */
	public VideoData(boolean paramBoolean)
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * paramString is not used, as in ImageData; the resource declares the MIME type guessed from
	 * the file name in url, or video/mp4 when that gives no video type.
	 */
	@Override
	public String getMediaData(String paramString)
	{
		return didlLite("object.item.videoItem", mimeOf(url, "video/", "video/mp4"));
	}

	@Override
	public String getURI(String paramString)
	{
		return serverUri(paramString, "video");
	}

	/**
	 * Writes id, parentID, tittle, size, duration, resolution, url and thumbnailPath in this order,
	 * the order VideoDataCreator reads them back.
	 */
	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		writeHead(paramParcel);
		paramParcel.writeLong(this.duration);
		paramParcel.writeString(this.resolution);
		paramParcel.writeString(this.url);
		paramParcel.writeString(this.thumbnailPath);
	}
}

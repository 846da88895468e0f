package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URLConnection;

import dlna.parcel.VideoDataCreator;

/**
 * Video item given to a renderer as DIDL-Lite metadata plus a fetch URI on the phone's own server.
 */
public class VideoData extends MediaData implements Parcelable
{

	public static final Parcelable.Creator<VideoData> CREATOR = new VideoDataCreator();
	/**
	 * Set by the constructor, as in CmdData; nothing reads it.
	 */
	public boolean isLocal = true;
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

	public VideoData(boolean paramBoolean)
	{
		this.isLocal = paramBoolean;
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
		String mime = url == null ? null : URLConnection.guessContentTypeFromName(url);
		if (mime == null || !mime.startsWith("video/")) {
			mime = "video/mp4";
		}
		StringBuffer localStringBuffer = new StringBuffer();
		 localStringBuffer.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" ")
		   .append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n ")
		   .append("xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ")
		   .append("xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"\n ")
		   .append("xmlns:sec=\"http://www.sec.co.kr/dlna\">\n ")
		   .append("<item id=\"").append(String.valueOf(this.id)).append("\" ")
		   .append("parentID=\"").append(String.valueOf(this.parentID)).append("\" ")
		   .append("restricted=\"1\">\n")
		   .append("<upnp:storageMedium>UNKNOWN</upnp:storageMedium>\n")
		   .append("<upnp:writeStatus>UNKNOWN</upnp:writeStatus>\n")
		   .append("<dc:title>").append(this.tittle).append("</dc:title>\n")
		   .append("<dc:date>2013-10-10</dc:date>\n")
		   .append("<upnp:class>object.item.videoItem</upnp:class>\n")
		   .append("<res size=\"").append(String.valueOf(this.size)).append("\"")
		   .append(" protocolInfo=\"http-get:*:").append(mime).append(":*\" ")
		   .append(">").append("</res>\n")
		   .append("</item>\n")
		   .append("</DIDL-Lite>");
		 return localStringBuffer.toString();
	}

	@Override
	public String getURI(String paramString)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("http://").append(paramString).append(":19999").append("/r?type=video").append("&id=")
				.append(String.valueOf(this.id));
		return localStringBuffer.toString();
	}

	/**
	 * Writes id, parentID, tittle, size, duration, resolution, url and thumbnailPath in this order,
	 * the order VideoDataCreator reads them back.
	 */
	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		paramParcel.writeLong(this.id);
		paramParcel.writeLong(this.parentID);
		paramParcel.writeString(this.tittle);
		paramParcel.writeLong(this.size);
		paramParcel.writeLong(this.duration);
		paramParcel.writeString(this.resolution);
		paramParcel.writeString(this.url);
		paramParcel.writeString(this.thumbnailPath);
	}
}

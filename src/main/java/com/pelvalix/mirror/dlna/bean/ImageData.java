/*
 * Describes a photo for DLNA: getMediaData renders id, parentID, tittle and size from MediaData
 * into a DIDL-Lite photo item with a JPEG resource, and getURI points at port 19999 on the given
 * host by id. writeToParcel flattens those fields plus resolution and data, while bucketName and
 * thumb stay out of the parcel. Under Android's Parcel contract, ImageDataCreator must read the
 * values back in the written order.
 */
package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import dlna.parcel.ImageDataCreator;

public class ImageData extends MediaData implements Parcelable
{
	
	public static final Parcelable.Creator<ImageData> CREATOR = new ImageDataCreator();
	public String bucketName;
	/**
	 * Sent in the parcel unless a caller sets another value.
	 */
	public String resolution = "448x336";
	public String data;
	public String thumb;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getMediaData(String paramString)
	{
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
		   .append("<upnp:class>object.item.imageItem.photo</upnp:class>\n")
		   .append("<res size=\"").append(String.valueOf(this.size)).append("\"")
		   .append(" protocolInfo=\"http-get:*:image/jpeg:*\" ")
		   .append(">").append("</res>\n")
		   .append("</item>\n")
		   .append("</DIDL-Lite>");
		 return localStringBuffer.toString();
	}
	
	@Override
	public String getURI(String paramString)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("http://").append(paramString).append(":19999").append("/r?type=image").append("&id=")
				.append(String.valueOf(this.id)).append(".png");
		return localStringBuffer.toString();
	}
	
	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		paramParcel.writeLong(this.id);
		paramParcel.writeLong(this.parentID);
		paramParcel.writeString(this.tittle);
		paramParcel.writeLong(this.size);
		paramParcel.writeString(this.resolution);
		paramParcel.writeString(this.data);
	}
}

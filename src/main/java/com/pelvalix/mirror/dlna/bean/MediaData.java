package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URLConnection;
import java.sql.Date;

/**
 * Base of the media items; subclasses build the metadata and URI from the host string passed in.
 */
public abstract class MediaData
  implements Parcelable
{
  public long id = 0;
  public long parentID = 0;
  public String tittle = null;
  public long size = 0;
  public Date takeTime;
  
  public abstract String getMediaData(String paramString);

  public abstract String getURI(String paramString);
  
  /**
   * The DIDL-Lite item ImageData writes, with the given upnp:class and resource MIME type; for
   * AudioData and VideoData.
   */
  protected String didlLite(String upnpClass, String mime)
  {
    StringBuilder xml = new StringBuilder();
    xml.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" ")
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
        .append("<upnp:class>").append(upnpClass).append("</upnp:class>\n")
        .append("<res size=\"").append(String.valueOf(this.size)).append("\"")
        .append(" protocolInfo=\"http-get:*:").append(mime).append(":*\" ")
        .append(">").append("</res>\n")
        .append("</item>\n")
        .append("</DIDL-Lite>");
    return xml.toString();
  }

  /**
   * The MIME type guessed from the file name in path when it starts with kind ("audio/",
   * "video/"), else fallback.
   */
  protected static String mimeOf(String path, String kind, String fallback)
  {
    String mime = path == null ? null : URLConnection.guessContentTypeFromName(path);
    return mime == null || !mime.startsWith(kind) ? fallback : mime;
  }

  /**
   * Where the phone's own server (port 19999) serves this item, by type and id.
   */
  protected String serverUri(String host, String type)
  {
    return "http://" + host + ":19999/r?type=" + type + "&id=" + this.id;
  }

  /**
   * Writes id, parentID, tittle and size, in this order, the fields AudioData's and VideoData's
   * parcels start with.
   */
  protected void writeHead(Parcel paramParcel)
  {
    paramParcel.writeLong(this.id);
    paramParcel.writeLong(this.parentID);
    paramParcel.writeString(this.tittle);
    paramParcel.writeLong(this.size);
  }

}

package com.pelvalix.mirror.dlna.bean;

import android.os.Parcelable;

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
  
}

/*
 * Abstract base for media items with ids, title, size, list position (-1 by default) and path;
 * subclasses return data and URIs by key.
 */
package com.obbetia.icast.phone.dlna.model;

public abstract class MediaData {
	public long id = 0;
	public long parentID = 0;
	public String tittle = null;
	public long size = 0;
	public int position = -1;
	public String path = "";
	abstract public String getMediaData(String key);
	abstract public String getURI(String key);
}

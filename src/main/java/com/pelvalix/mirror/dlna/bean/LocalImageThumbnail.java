/*
 * Plain holder of an image thumbnail's int id, int kind and path.
 */
package com.pelvalix.mirror.dlna.bean;

public class LocalImageThumbnail {
	public int id;
	public int kind;
	public String path;
}

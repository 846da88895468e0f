/*
 * Holds one local image's fields and builds the address it is fetched from for a given host and
 * port.
 */
package com.pelvalix.mirror.dlna.bean;

import java.sql.Date;

public class LocalImageBean {
	public long id = 0;
	public Date takeTime;
	public String title;
	public long size = 0;
	public String bucketName;
	public String data;
	public String thumb;

	public String getURI(String paramString, int paramInt)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("http://").append(paramString).append(":").append(paramInt).append("/r?id=")
		.append(String.valueOf(this.id)).append("&type=image");
		return localStringBuffer.toString();
	}
}

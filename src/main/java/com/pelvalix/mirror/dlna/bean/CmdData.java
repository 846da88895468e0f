/*
 * Represents a command for a receiver as a MediaData: CMD holds the command text, set with setCmd,
 * and getURI and getURIForIntent wrap it into a URL for a given host, differing only in the
 * suffix. isLocal, set by the constructor, gates both builders, and when it is false they return
 * null.
 */
package com.pelvalix.mirror.dlna.bean;

import android.os.Parcel;

public class CmdData
  extends MediaData
{
  public boolean isLocal = true;
  public String CMD = "";

  public CmdData(boolean paramBoolean)
  {
    this.isLocal = paramBoolean;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public String getMediaData(String paramString)
  {
    return null;
  }

  // Builds "http://<host>:cmd=<CMD>.skycmd"; null when not local
  @Override
  public String getURI(String paramString)
  {
	  StringBuffer CmdURI = new StringBuffer();
	  if(isLocal){
		  CmdURI.append("http://").append(paramString).append(":cmd=").append(CMD).append(".skycmd");
		  return CmdURI.toString();
	  }
	  return null;
  }
  
  // Builds "http://<host>:cmd=<CMD>.skyact"; null when not local
  public String getURIForIntent(String paramString)
  {
	  StringBuffer CmdURI = new StringBuffer();
	  if(isLocal){
		  CmdURI.append("http://").append(paramString).append(":cmd=").append(CMD).append(".skyact");
		  return CmdURI.toString();
	  }
	  return null;
  }
  
  public void setCmd(String CMD) {
	this.CMD = CMD;
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
  }
}

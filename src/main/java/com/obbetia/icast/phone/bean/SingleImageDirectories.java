/*
 * Holds a directory path and an ImageDirectoryModel; neither has accessors, so both start null.
 */
package com.obbetia.icast.phone.bean;

public class SingleImageDirectories {

 public String directoryPath;
 public ImageDirectoryModel images;
}

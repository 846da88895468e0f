package com.obbetia.icast.phone.bean;

/**
 * The images of one directory (SingleImageDirectories.images). Nothing reads or writes any member
 * of it.
 */
public class ImageDirectoryModel {
}

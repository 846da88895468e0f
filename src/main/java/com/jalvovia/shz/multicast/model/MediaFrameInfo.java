/*
 * Holds one media frame as a header byte array, a data byte array and an int flag; the setters
 * keep the arrays given to them as they are.
 */
package com.jalvovia.shz.multicast.model;

public class MediaFrameInfo {

    public byte[] header;
    public byte[] data;
    public int flag;

    public byte[] getData() {
        return data;
    }

    public int getFlag() {
        return flag;
    }

    public byte[] getHeader() {
        return header;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }
}

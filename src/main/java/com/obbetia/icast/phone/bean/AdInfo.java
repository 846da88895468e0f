/*
 * Response wrapper pairing an integer code and message with a list of AdImageData entries and an
 * ExtendData object. Fields are public and setters assign without checks.
 */
package com.obbetia.icast.phone.bean;

import java.util.List;

public class AdInfo {
    public String msg;
    /**
     * Null until set. The getter returns this same list reference, so changes made through it show
     * up here.
     */
    public List<AdImageData> data;
    public ExtendData exData;
    public int code;

    public int getCode() {
        return code;
    }

    public List<AdImageData> getData() {
        return data;
    }

    public ExtendData getExData() {
        return exData;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<AdImageData> data) {
        this.data = data;
    }

    public void setExData(ExtendData exData) {
        this.exData = exData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

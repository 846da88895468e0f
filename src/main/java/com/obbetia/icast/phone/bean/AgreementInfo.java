/*
 * Response wrapper with the same code, message and extra-data shape as AdInfo, but carrying a
 * single AgreementData rather than a list.
 */
package com.obbetia.icast.phone.bean;

public class AgreementInfo {
    public String msg;
    /**
     * Null until assigned, for example when the response holds no data object.
     */
    public AgreementData data;
    public ExtendData exData;
    public int code;

    public int getCode() {
        return code;
    }

    public AgreementData getData() {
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

    public void setData(AgreementData data) {
        this.data = data;
    }

    public void setExData(ExtendData exData) {
        this.exData = exData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

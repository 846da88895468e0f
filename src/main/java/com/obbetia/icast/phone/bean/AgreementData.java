/*
 * Holds the name, URL and version of one agreement as three public Strings with plain getters and
 * setters.
 */
package com.obbetia.icast.phone.bean;

public class AgreementData {
    public String agreeName;
    public String agreeUrl;
    /**
     * The version is a String, so "10" orders before "9" unless it is parsed.
     */
    public String agreeVersion;

    public String getAgreeName() {
        return agreeName;
    }

    public String getAgreeUrl() {
        return agreeUrl;
    }

    public String getAgreeVersion() {
        return agreeVersion;
    }

    public void setAgreeName(String agreeName) {
        this.agreeName = agreeName;
    }

    public void setAgreeUrl(String agreeUrl) {
        this.agreeUrl = agreeUrl;
    }

    public void setAgreeVersion(String agreeVersion) {
        this.agreeVersion = agreeVersion;
    }
}

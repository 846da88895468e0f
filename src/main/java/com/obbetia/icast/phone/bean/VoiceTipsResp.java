/*
 * Response with a code, a message, and data given as a list of string lists.
 */
package com.obbetia.icast.phone.bean;

import java.util.List;

public class VoiceTipsResp {

    public int code;
    public String msg;
    public List<List<String>> data;

}

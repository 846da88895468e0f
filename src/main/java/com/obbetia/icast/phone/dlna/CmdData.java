/*
 * Holds one command for the large screen and turns it into JSON with Gson. Both constructors set
 * type to "command". The two-argument form leaves session and mode null, and Gson's default
 * settings omit null fields from the output.
 */
package com.obbetia.icast.phone.dlna;

import com.google.gson.Gson;

/**
 * 发送至大屏的指令
 */
public class CmdData {
	
    public String session;
    public String cmd;
    public String param;
    public String mode;
    public String type;

    public CmdData(String cmd, String param) {
        this.cmd = cmd;
        this.param = param;
        type = "command";
    }

    public CmdData(String session, String mode, String cmd, String param) {
        this.session = session;
        this.cmd = cmd;
        this.param = param;
        this.mode = mode;
        type = "command";
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}

/*
 * Holds a type, cmd and optional param; the static getKey helpers turn one straight into a JSON
 * string with Gson, the two-argument form passing a null param.
 */
package com.pelvalix.mirror.dlna.bean;

import com.google.gson.Gson;

public class KeyData {
	public String type;
	public String cmd;
	public String param;
	public KeyData (String keyID){
		this.type = keyID;
	}
	public static String getKey(String type,String cmd){
		return getKey(type,cmd,null);
	}
	public String getCmd() {
		return cmd;
	}
	public String getParam() {
		return param;
	}
	public String getType() {
		return type;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Gson skips null fields by default, so getKey("a","b") yields {"type":"a","cmd":"b"} with no
	 * param key.
	 */
	public static String getKey(String type,String cmd,String param){
		KeyData data = new KeyData(type,cmd,param);
		return new Gson().toJson(data);
	}
	public KeyData (String type,String cmd){
		this.type = type;
		this.cmd = cmd;
	}
	public KeyData (String type,String cmd,String param){
		this.type = type;
		this.cmd = cmd;
		this.param = param;
	}
}

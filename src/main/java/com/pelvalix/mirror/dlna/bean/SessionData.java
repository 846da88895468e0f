/*
 * Packs a hostname, ip, json string and port into one JSON object; getData builds a SessionData
 * and serializes it with Gson.
 */
package com.pelvalix.mirror.dlna.bean;

import com.google.gson.Gson;

public class SessionData {

	public String hostname;

	public String ip;

	public String json;

	/**
	 * Kept as a String, so it serializes quoted, as "port":"8080".
	 */
	public String port;

	public SessionData(String hostname, String ip, String json, String port) {
		this.hostname = hostname;
		this.ip = ip;
		this.json = json;
		this.port = port;
	}

	public static String getData(String hostname, String ip, String json, String port) {
		SessionData data = new SessionData(hostname, ip, json, port);
		return new Gson().toJson(data);
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
}

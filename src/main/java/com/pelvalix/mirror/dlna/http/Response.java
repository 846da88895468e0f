/*
 * Carries one HTTP reply: a status line such as "206 Partial Content", a MIME type, a body stream
 * and header properties. Text bodies are encoded as UTF-8 into an in-memory stream, while file
 * bodies are passed in as streams.
 */
package com.pelvalix.mirror.dlna.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Response {

    /**
     * HTTP status code after processing, e.g. "200 OK"
     */
    public String status;

    /**
     * MIME type of content, e.g. "text/html"
     */
    public String mimeType;

    /**
     * Data of the response, may be null.
     */
    public InputStream data;

    /**
     * Headers for the HTTP response. Use addHeader() to add lines.
     */
    public Properties header = new Properties();

    /**
     * Default constructor: status = "200 OK", data = mime = 'null'
     */
    public Response() {
        this.status = "200 OK";
    }

    /**
     * Basic constructor.
     */
    public Response(String status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    /**
     * Convenience method that makes an InputStream out of given text.
     */
    public Response(String status, String mimeType, String txt) {
        this.status = status;
        this.mimeType = mimeType;
        try {
            // Java requires every platform to support UTF-8, so data is set for any non-null text.
            this.data = new ByteArrayInputStream(txt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
    }

    /**
     * Adds given line to the header.
     */
    public void addHeader(String name, String value) {
        // Properties.put replaces any earlier value under the same name, so each header name holds
        // a single value.
        header.put(name, value);
    }
}

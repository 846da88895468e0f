/*
 * Runs a minimal HTTP/1.0 server. The constructor binds the socket, start() launches an accept
 * thread around a ServerAcceptLoop, and each accepted Socket is served by a ClientSessionHandler
 * on its own daemon thread. A session reads only the request line and headers, splits off and
 * decodes the query, hands everything to the single RequestHandler, and writes the returned
 * Response once. A RuntimeException or IOException becomes a plain-text 500 reply, and the socket
 * is closed after each reply.
 */
package com.pelvalix.mirror.dlna.http;

import android.util.Log;

import app.http.server.ServerAcceptLoop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The phone's small HTTP server (port 19999 from DLNAService) that the TV fetches pushed media
 * from. Every request goes to the RequestHandler; its Response is sent back with status, headers
 * and body, and the connection is closed after it.
 */
public class NanoHTTPDServer {
    public static final String TAG = "NanoHTTPDServer";

    /**
     * Handles one parsed request. uri is the path without the query; header keys are lower case;
     * params holds the decoded query parameters.
     */
    public interface RequestHandler {
        Response onRequest(String uri, String method, Properties header, Properties params, Properties files);
    }

    /**
     * File extension (lower case) to MIME type.
     */
    public static final Map<String, String> theMimeTypes = new HashMap<String, String>();

    static {
        theMimeTypes.put("htm", "text/html");
        theMimeTypes.put("html", "text/html");
        theMimeTypes.put("txt", "text/plain");
        theMimeTypes.put("xml", "text/xml");
        theMimeTypes.put("jpg", "image/jpeg");
        theMimeTypes.put("jpeg", "image/jpeg");
        theMimeTypes.put("png", "image/png");
        theMimeTypes.put("gif", "image/gif");
        theMimeTypes.put("bmp", "image/bmp");
        theMimeTypes.put("webp", "image/webp");
        theMimeTypes.put("mp4", "video/mp4");
        theMimeTypes.put("3gp", "video/3gpp");
        theMimeTypes.put("mkv", "video/x-matroska");
        theMimeTypes.put("avi", "video/x-msvideo");
        theMimeTypes.put("mov", "video/quicktime");
        theMimeTypes.put("ts", "video/mp2t");
        theMimeTypes.put("flv", "video/x-flv");
        theMimeTypes.put("wmv", "video/x-ms-wmv");
        theMimeTypes.put("rmvb", "application/vnd.rn-realmedia-vbr");
        theMimeTypes.put("mp3", "audio/mpeg");
        theMimeTypes.put("wav", "audio/x-wav");
        theMimeTypes.put("aac", "audio/aac");
        theMimeTypes.put("m4a", "audio/mp4");
        theMimeTypes.put("flac", "audio/flac");
        theMimeTypes.put("ogg", "audio/ogg");
        theMimeTypes.put("wma", "audio/x-ms-wma");
    }

    public final int myTcpPort;
    public final RequestHandler mRequestHandler;
    /**
     * Bound by the constructor, so a port in use fails there.
     */
    public final ServerSocket myServerSocket;
    /**
     * volatile, so a change made by start() or stop() is seen by other threads at once.
     */
    public volatile boolean mServiceRunning = false;
    public Thread myThread;

    public NanoHTTPDServer(int port, RequestHandler requestHandler) throws IOException {
        myTcpPort = port;
        mRequestHandler = requestHandler;
        myServerSocket = new ServerSocket(myTcpPort);
    }

    /**
     * Starts the accept loop; a call while it runs does nothing.
     */
    public synchronized void start() {
        // start() and stop() share this monitor, so a start cannot interleave with a stop that is
        // closing the socket.
        if (mServiceRunning) {
            return;
        }
        mServiceRunning = true;
        // The loop receives the whole server object, so it reaches the socket and the handler
        // through its fields.
        myThread = new Thread(new ServerAcceptLoop(this), "NanoHTTPDServer-" + myTcpPort);
        // Daemon, so the accept thread alone does not keep the process alive.
        myThread.setDaemon(true);
        myThread.start();
    }

    /**
     * Clears the flag and closes the socket, which ends an accept() that is blocked.
     */
    public synchronized void stop() {
        mServiceRunning = false;
        try {
            // The socket is final and is closed here, so a stopped instance cannot accept again
            // and a new NanoHTTPDServer is needed. stop() must not be called from the accept
            // thread itself, because join would then wait on its own thread forever.
            myServerSocket.close();
            if (myThread != null) {
                // join waits only for the accept thread. Session threads already running finish on
                // their own.
                myThread.join();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves one accepted connection on its own thread, started by the constructor.
     */
    public class ClientSessionHandler implements Runnable {
        public final Socket mySocket;

        public ClientSessionHandler(Socket socket) {
            mySocket = socket;
            // Each connection gets its own daemon thread. The shown code has no pool and no limit
            // on their number.
            Thread t = new Thread(this, "NanoHTTPDSession");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            try {
                InputStream is = mySocket.getInputStream();
                // Only the request head is read, as UTF-8 text. A request body is never read,
                // which is why the handler is given an empty files table.
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // Request line: METHOD URI VERSION
                String requestLine = in.readLine();
                // null means the client closed before sending any line, so nothing is written
                // back.
                if (requestLine == null) {
                    mySocket.close();
                    return;
                }
                // For example, "GET /video/12?x=1 HTTP/1.1" yields method GET and uri
                // /video/12?x=1. The version part is ignored.
                String[] parts = requestLine.trim().split(" ");
                if (parts.length < 2) {
                    sendError("400 Bad Request", "BAD REQUEST: Syntax error.");
                    return;
                }
                // Upper-cased, so "get" and "GET" are handled alike and the HEAD test below
                // matches either.
                String method = parts[0].toUpperCase(Locale.US);
                String uri = parts[1];
                Properties params = new Properties();
                // The query is cut off before the path is decoded. An encoded %3F in the path
                // therefore becomes a literal ? in the path rather than starting a query.
                int qmi = uri.indexOf('?');
                if (qmi >= 0) {
                    decodeParms(uri.substring(qmi + 1), params);
                    uri = uri.substring(0, qmi);
                }
                // URLDecoder also turns '+' into a space. A malformed % escape throws
                // IllegalArgumentException, which the RuntimeException catch answers with a 500.
                uri = URLDecoder.decode(uri, "UTF-8");

                Properties header = new Properties();
                String line = in.readLine();
                // Headers end at the first blank line or at the end of the stream.
                while (line != null && line.trim().length() > 0) {
                    int p = line.indexOf(':');
                    // p > 0 skips lines with no colon or with an empty name. "Range: bytes=0-" is
                    // stored as key "range" with value "bytes=0-". A repeated header keeps only
                    // its last value.
                    if (p > 0) {
                        header.put(line.substring(0, p).trim().toLowerCase(Locale.US), line.substring(p + 1).trim());
                    }
                    line = in.readLine();
                }

                Response r = mRequestHandler.onRequest(uri, method, header, params, new Properties());
                if (r == null) {
                    sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: Serve() returned a null response.");
                } else {
                    // For HEAD, only the status line and headers are sent, but the body stream is
                    // still closed.
                    sendResponse(r.status, r.mimeType, r.header, r.data, !method.equals("HEAD"));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "request failed: " + e);
                sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: " + e);
            } catch (IOException ioe) {
                Log.e(TAG, "session failed: " + ioe);
                sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            }
        }

        /**
         * Decodes "a=1&b=2" into p.
         */
        private void decodeParms(String parms, Properties p) {
            // "a=1&b&c=%20" gives a="1", b="" and c=" ". Empty pieces such as the one between "&&"
            // are skipped, and a repeated key keeps its last value.
            for (String e : parms.split("&")) {
                if (e.length() == 0) {
                    continue;
                }
                try {
                    int sep = e.indexOf('=');
                    if (sep >= 0) {
                        p.put(URLDecoder.decode(e.substring(0, sep), "UTF-8"), URLDecoder.decode(e.substring(sep + 1), "UTF-8"));
                    } else {
                        p.put(URLDecoder.decode(e, "UTF-8"), "");
                    }
                } catch (IOException ignored) {
                }
            }
        }

        private void sendError(String status, String msg) {
            // The body comes from the stream of a text Response, and with no header table only
            // Date and Connection are added.
            sendResponse(status, "text/plain", null, new Response(status, "text/plain", msg).data, true);
        }

        /**
         * Writes the status line, the headers and the body. The body is data.available() bytes,
         * read once before sending: a range stream reports its range length there.
         */
        private void sendResponse(String status, String mime, Properties header, InputStream data, boolean withBody) {
            try {
                OutputStream out = mySocket.getOutputStream();
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
                pw.print("HTTP/1.0 " + status + " \r\n");
                if (mime != null) {
                    pw.print("Content-Type: " + mime + "\r\n");
                }
                // The test looks for the exact key "Date", so a handler header spelled "date"
                // still gets a second Date line added.
                if (header == null || header.getProperty("Date") == null) {
                    SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
                }
                if (header != null) {
                    // Properties is a hashtable, so header lines come out in no fixed order.
                    Enumeration<?> e = header.keys();
                    while (e.hasMoreElements()) {
                        String key = (String) e.nextElement();
                        pw.print(key + ": " + header.getProperty(key) + "\r\n");
                    }
                }
                // Every reply says Connection: close, to match the socket being closed after each
                // response.
                pw.print("Connection: close\r\n");
                pw.print("\r\n");
                // The writer is flushed before raw body bytes go to the same stream, so the header
                // text cannot end up behind them.
                pw.flush();

                if (data != null) {
                    if (withBody) {
                        // available() is read once, and Math.min keeps each read within what is
                        // left. For example, 40000 pending bytes go out as 16384, 16384 and 7232.
                        // A read of 0 or -1 stops early.
                        long pending = data.available();
                        byte[] buff = new byte[16 * 1024];
                        while (pending > 0) {
                            int read = data.read(buff, 0, (int) Math.min(pending, buff.length));
                            if (read <= 0) {
                                break;
                            }
                            out.write(buff, 0, read);
                            pending -= read;
                        }
                    }
                    data.close();
                }
                out.flush();
                mySocket.close();
            } catch (IOException ioe) {
                // the client went away
                try {
                    // The client is gone, so only cleanup remains: both the socket and the stream
                    // are closed, and errors from either are ignored.
                    mySocket.close();
                } catch (IOException ignored) {
                }
                try {
                    if (data != null) {
                        data.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}

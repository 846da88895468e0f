/*
 * Serves media files over HTTP for a DLNA server: onRequest maps a request to a file path, checks
 * that path, and returns a Response that streams the whole file, a byte range of it, or an error.
 * Path "/s" asks DMSStore for a resource by its "id" parameter, while "/r" and "/r.mp4" look the
 * id up in the Android MediaStore by "type". Any error found along the way is held in
 * synthesizedResponse, and each later step runs only while that is still null, so the first error
 * set is the one returned.
 */
package com.pelvalix.mirror.dlna.http;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.http.server.RangeFileInputStream;

import com.pelvalix.mirror.dlna.database.DMSStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Handler plugged into NanoHTTPDServer; the context is needed both to initialize DMSStore and to
 * run MediaStore queries.
 */
public class DlnaRequestHandler implements NanoHTTPDServer.RequestHandler {
    public Context context;
    public final static String SONG_TAG = "DlanRequest_TAG";

    public DlnaRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public Response onRequest(String uri, String method, Properties header, Properties params, Properties files) {
        Log.i(SONG_TAG, "GET uri " + uri);
        Response synthesizedResponse = null;
        // Only these three exact paths are served, so a variant such as "/s/" gets a 400 that
        // later steps keep.
        if (!uri.equals("/s") && !uri.equals("/r") && !uri.equals("/r.mp4")) {
            synthesizedResponse = new Response("400 Bad Request", "text/plain", "BADREQUEST: "
                    + uri + " .");
        }
        String file = null;
        if (uri.equals("/s")) {
            DMSStore store = null;
            try {
                // The store is initialized on every "/s" request; if initialize throws after
                // getInstance returned, the stack trace is printed and the lookup below still runs
                // on that instance.
                store = DMSStore.getInstance();
                store.initialize(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (store == null) {
                synthesizedResponse = new Response("500 Internal Server Error", "text/plain",
                        "FORBIDDEN: db error.");
            } else {
                String id = params.getProperty("id");
                // A null result from the store leaves file null, which ends in the 404 below.
                file = store.getResFileById(id);
                Log.i(SONG_TAG, "get file " + file + " by param " + id);
            }
        } else if ((uri.equals("/r") || uri.equals("/r.mp4")) && context != null) {
            String id = params.getProperty("id"); // 标题或者id
            String type = params.getProperty("type"); // 类型 image audio video
            Log.i("totem", ("---------------title = " + id + "---type = " + type));
            if (type == null || id == null)
                ;
            else if (type.equals("image")) {
                if (id.endsWith(".png")) {
                    // An id of "123.png" becomes "123", so it can be parsed and matched against
                    // the MediaStore _ID.
                    id = id.substring(0, id.length() - 4);
                }
                // A negative remainder is kept for negative ids; positive ids take the same slots
                // (5 and -5 both give -1).
                Long tmpm = 1L; // no slot image unless the id is a number
                try {
                    // Example: id "7" gives 7 % 4 = 3, so tmpm is -3 and image_4.jpg is picked; id
                    // "8" gives 0 and image_1.jpg.
                    tmpm = -Math.abs(Long.parseLong(id) % 4);
                } catch (NumberFormatException e) {
                    // A non-numeric id sets a 400, but the MediaStore lookup below still runs; the
                    // 400 is kept because later steps act only while no response is set.
                    synthesizedResponse = new Response("400 Bad Request", "text/plain", "BADREQUEST: "
                            + uri + " .");
                }
                if (tmpm == 0) {
                    file = new String(Environment.getExternalStorageDirectory().toString() + "/image_1.jpg");

                } else if (tmpm == -1) {
                    file = new String(Environment.getExternalStorageDirectory().toString() + "/image_2.jpg");
                } else if (tmpm == -2) {
                    file = new String(Environment.getExternalStorageDirectory().toString() + "/image_3.jpg");
                } else if (tmpm == -3) {
                    file = new String(Environment.getExternalStorageDirectory().toString() + "/image_4.jpg");
                }
                if (id.equals("-998")) {
                    // the share image path is built but not served; the id keeps its slot image
                    String sharePath = Environment.getExternalStorageDirectory().toString() + "/share.jpg";
                } else {

                    // A matching row in the image store replaces the slot path with the stored
                    // file path; with no row, the slot image chosen above is kept.
                    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media._ID + " = ?", new String[]{id}, null);
                    if (null != cursor) {
                        if (cursor.moveToNext()) {
                            file = new String(cursor.getString(0));
                        }
                        cursor.close();
                    }
                }
            } else if (type.equals("audio")) {
                // Audio ids have no slot fallback, so an id with no matching row leaves file null
                // and yields 404.
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA},
                        MediaStore.Video.Media._ID + " = ?", new String[]{id}, null);
                if (null != cursor) {
                    if (cursor.moveToNext()) {
                        file = new String(cursor.getString(0));
                    }
                    cursor.close();
                }
            } else if (type.equals("video")) {
                // Same lookup against the video store; the first row's first column is the file
                // path.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA},
                        MediaStore.Video.Media._ID + " = ?", new String[]{id}, null);
                if (null != cursor) {
                    if (cursor.moveToNext()) {
                        file = new String(cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            Log.i(SONG_TAG, "get renderer res by id = " + id + ", type = " + type + ", value = " + file);
        }
        // No file gives 404 below, unless an error is already set.
        File targetFile = null;
        // targetFile stays null when no path was found, and the 404 check below relies on that.
        if (file != null) {
            targetFile = new File(file);
        }
        if (synthesizedResponse == null) {
            String u = uri;
            // Mapping separators to '/' lets one check cover the "..", "../" and trailing ".."
            // forms.
            u = u.trim().replace(File.separatorChar, '/');
            if (u.startsWith("..") || u.endsWith("..") || u.indexOf("../") >= 0) {
                synthesizedResponse = new Response("403 Forbidden", "text/plain",
                        "FORBIDDEN: Won't serve ../ for security reasons.");
            }
        }
        // Directories and paths that do not exist are treated the same as a failed lookup.
        if (synthesizedResponse == null && (targetFile == null || !targetFile.exists() || targetFile.isDirectory())) {
            synthesizedResponse = new Response("404 Not Found", "text/plain", "Error 404, file not found.");
        }

        if (synthesizedResponse == null) {
            try {
                // Get MIME type from file name extension, if possible
                String mime = null;
                // The extension is taken from the canonical path, so a symbolic link resolves to
                // its target's name; "Clip.MP4" gives the key "mp4" after lowercasing.
                int dot = targetFile.getCanonicalPath().lastIndexOf('.');
                if (dot >= 0) {
                    mime = (String) NanoHTTPDServer.theMimeTypes.get(targetFile.getCanonicalPath().substring(dot + 1).toLowerCase());
                }
                if (mime == null) {
                    mime = "application/octet-stream";
                }

                // Support (simple) skipping:
                String etag = Integer.toHexString((targetFile.getAbsolutePath() + targetFile.lastModified() + "" + targetFile.length()).hashCode());
                long startFrom = 0;
                long endAt = -1;
                String range = header.getProperty("range");
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        int minus = range.indexOf('-');
                        // Examples: "bytes=100-199" gives startFrom 100 and endAt 199;
                        // "bytes=100-" parses the start, then fails on the empty end, leaving
                        // endAt -1; "bytes=-500" has minus at 0, so nothing is parsed and the
                        // range starts at 0.
                        try {
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                endAt = Long.parseLong(range.substring(minus + 1));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                long fileLen = targetFile.length();
                // Any Range header, even one not in "bytes=" form, takes this branch; startFrom
                // stays 0 unless it was parsed, so such a request gets the whole file as 206.
                if (range != null && startFrom >= 0) {
                    // A start at or past the end cannot be served; for a 1000-byte file,
                    // "bytes=1000-" yields 416 with "bytes 0-0/1000".
                    if (startFrom >= fileLen) {
                        synthesizedResponse = new Response("416 Requested Range Not Satisfiable", "text/plain", "");
                        synthesizedResponse.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                        synthesizedResponse.addHeader("ETag", etag);
                    } else {
                        // An open end means through the last byte: for 1000 bytes and start 100,
                        // endAt becomes 999 and newLen 900.
                        if (endAt < 0) {
                            endAt = fileLen - 1;
                        }
                        long newLen = endAt - startFrom + 1;
                        // An end below the start, such as "bytes=500-100", would give a negative
                        // length, so it is clamped to zero.
                        if (newLen < 0) {
                            newLen = 0;
                        }

                        FileInputStream fis = new RangeFileInputStream(this, targetFile, newLen);
                        // The stream is given the range length and then skipped to the range
                        // start, so reading begins at startFrom.
                        fis.skip(startFrom);

                        synthesizedResponse = new Response("206 Partial Content", mime, fis);
                        synthesizedResponse.addHeader("Content-Length", "" + newLen);
                        synthesizedResponse.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                        synthesizedResponse.addHeader("ETag", etag);
                    }
                } else {
                    // The 304 check applies only to requests without a Range header.
                    if (etag.equals(header.getProperty("if-none-match"))) {
                        synthesizedResponse = new Response("304 Not Modified", mime, "");
                    } else {
                        synthesizedResponse = new Response("200 OK", mime, new FileInputStream(targetFile));
                        synthesizedResponse.addHeader("Content-Length", "" + fileLen);
                        synthesizedResponse.addHeader("ETag", etag);
                    }
                }
            } catch (IOException ioe) {
                // Any IOException while resolving the path, opening the file or skipping into it
                // becomes a 403.
                synthesizedResponse = new Response("403 Forbidden", "text/plain", "FORBIDDEN: Reading file failed.");
            }
        }

        // Announce that the file server accepts partial content requests
        synthesizedResponse.addHeader("Accept-Ranges", "bytes");
        // Every path above leaves a non-null response, so error and 304 replies carry the
        // Accept-Ranges header too.
        return synthesizedResponse;
    }
}

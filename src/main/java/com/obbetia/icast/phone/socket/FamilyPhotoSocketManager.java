/*
 * Connects as a WebSocket client to a remote device on port 21067 and saves the family photos or
 * videos it sends under DCIM/Camera. sendImageFile drives a text handshake: install check, path
 * list, then photo or video mode. After that, for each file, a FileMD5 or VideoFileMD5 message
 * opens a new timestamp-named file, length-prefixed binary packets are appended to it, and the
 * matching END message closes it. The string and data callbacks share isFamilyVideoFile, the two
 * output streams and the current file names, so each file's data must arrive between its open
 * message and its END message. Results and errors go to one FamilyPhotoDataCallback, set
 * beforehand and cleared by release.
 */
package com.obbetia.icast.phone.socket;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FamilyPhotoSocketManager {

    /**
     * Port of the remote listener; it is static, so changing it affects every later connection.
     */
    public static int port = 21067;

    /**
     * Target folders are resolved once, when the singleton is built, and created on demand when
     * the first file of each kind arrives.
     */
    public String familyPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/family_photos";
    public String familyVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/family_video";

    /**
     * Set only after a connection succeeds, and cleared by the closed callback or by release, so
     * later readers must check it for null.
     */
    public WebSocket mWebSocket;

    public FamilyPhotoDataCallback mFamilyPhotoDataCallback;

    /**
     * Stream for the file currently being received; it is replaced on each FileMD5 or VideoFileMD5
     * message and closed on the matching END message.
     */
    public FileOutputStream videoFos = null;
    public FileOutputStream photoFos = null;
    public static final String TAG = " FamilyPhotoSocket";

    /**
     * Created lazily by getInstance; every user shares this one object and its public fields.
     */
    public static FamilyPhotoSocketManager instance;

    /**
     * Full path of the file being written, also passed along with errors; set to the empty string
     * when a batch completes.
     */
    public String familyPhotoName;
    public String familyVideoName;

    /**
     * Double-checked locking creates the instance once; later calls return it without taking the
     * lock.
     */
    public static FamilyPhotoSocketManager getInstance() {
        if (instance == null) {
            synchronized (FamilyPhotoSocketManager.class) {
                if (instance == null) {
                    instance = new FamilyPhotoSocketManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reports the error together with the current file name of the active kind. That name may be
     * null before any file was opened, or empty after completion. Without a callback the error is
     * dropped.
     */
    private void setFamilyPhotoDataError(String error) {
        if (mFamilyPhotoDataCallback == null) {
            return;
        }

        if (isFamilyVideoFile) {
            mFamilyPhotoDataCallback.onFamilyPhotoDataError(error, familyVideoName);
        } else {
            mFamilyPhotoDataCallback.onFamilyPhotoDataError(error, familyPhotoName);
        }
    }


    /**
     * Counts data packets received in video mode, across all connections, and is never reset.
     */
    public int index = 0;

    /**
     * isSyncFamilyPhoto picks photo mode (true) or video mode (false). asncPhotoPaths is forwarded
     * unchanged after the install check. Each call opens a new connection and replaces mWebSocket
     * once it succeeds.
     */
    public void sendImageFile(String remoteIp, String asncPhotoPaths, boolean isSyncFamilyPhoto) {
        // Set before connecting so that a connection failure is reported with the file name of the
        // requested kind.
        isFamilyVideoFile = !isSyncFamilyPhoto;

        AsyncHttpClient.getDefaultInstance().websocket("ws://" + remoteIp + ":" + port, (String) null, new AsyncHttpClient.WebSocketConnectCallback() {

            @Override
            public void onCompleted(Exception ex, final WebSocket webSocket) {
                // A failed connect is reported through the error callback and no socket is stored.
                if (ex != null) {
                    ex.printStackTrace();

                    Log.e(TAG, "Exception: " + ex.getMessage());
                    setFamilyPhotoDataError(ex.getMessage());
                    return;
                }

                if (mFamilyPhotoDataCallback != null) {
                    mFamilyPhotoDataCallback.onSyncFamilyPhotoConnectSuccess();
                }

                mWebSocket = webSocket;

                Log.e(TAG, "client connect onCompleted: ASNCFAMILYPHOTO");

                Log.e(TAG, "client connect onCompleted: STARTSENDFILEMD5LIST:" + asncPhotoPaths);

                // First step of the handshake; nothing else is sent until the ISINSTALLFAMILYPHOTO
                // reply arrives.
                mWebSocket.send("ISINSTALLFAMILYPHOTO");

                // Every close, including the one after a COMPLETE message, ends up in
                // onFamilyPhotoDataError, with "closed" as the message when no exception is given.
                mWebSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        Log.e(TAG, "mWebSocket close");
                        mWebSocket = null;
                        if (ex != null) {
                            setFamilyPhotoDataError(ex.getMessage());
                        } else {
                            setFamilyPhotoDataError("closed");
                        }
                    }
                });

                mWebSocket.setStringCallback(new WebSocket.StringCallback() {

                    public void onStringAvailable(String s) {
                        Log.e(TAG, "send onStringAvailable: " + s);

                        // Any reply other than exactly ISINSTALLFAMILYPHOTO:true counts as not
                        // installed and ends the handshake there, without closing the socket.
                        if (s.startsWith("ISINSTALLFAMILYPHOTO:")) {
                            if (s.equals("ISINSTALLFAMILYPHOTO:true")) {
                                if (mFamilyPhotoDataCallback != null) {
                                    mFamilyPhotoDataCallback.isInstallFamilyPhotoApp(true);
                                }

                                webSocket.send("STARTSENDFILEMD5LIST#" + asncPhotoPaths);
                                return;
                            }

                            if (mFamilyPhotoDataCallback != null) {
                                mFamilyPhotoDataCallback.isInstallFamilyPhotoApp(false);
                            }

                            return;
                        }

                        // The mode reply uses the isSyncFamilyPhoto argument captured from
                        // sendImageFile, so it also resets the flag to match that argument.
                        if (s.startsWith("STARTSNYC")) {
                            if (isSyncFamilyPhoto) {
                                isFamilyVideoFile = false;
                                webSocket.send("SNCFAMILYPHOTO");
                            } else {
                                isFamilyVideoFile = true;
                                webSocket.send("SNCFAMILYVIDEO");
                            }

                            return;
                        }

                        // If the folder cannot be created, the FileOutputStream constructor throws
                        // FileNotFoundException, which reports the error and closes the socket.
                        if (s.startsWith("FileMD5:")) {
                            Log.d(TAG, "accept FileMD5: " + s);
                            File file = new File(familyPhotoPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            // The name is System.currentTimeMillis() followed by .jpg, inside the
                            // photo folder.
                            familyPhotoName = familyPhotoPath + "/" + System.currentTimeMillis() + ".jpg";

                            File f = new File(familyPhotoName);
                            Log.d(TAG, "file name:" + f.getAbsolutePath());
                            try {
                                photoFos = new FileOutputStream(f);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                setFamilyPhotoDataError(e.getMessage());
                                webSocket.close();
                                return;
                            }

                            // 将收到的图片信息原样回传给服务端
                            mWebSocket.send(s);
                            return;
                        }

                        if (s.startsWith("FAMILYPHOTOCOMPLETE")) {
                            // Once cleared, the name makes later errors, such as the one raised by
                            // the close below, carry an empty file name.
                            familyPhotoName = "";
                            if (mFamilyPhotoDataCallback != null) {
                                // Expected as FAMILYPHOTOCOMPLETE#n: FAMILYPHOTOCOMPLETE#12
                                // reports 12, and a message without exactly one # reports 0. A
                                // non-numeric n makes parseInt throw NumberFormatException, which
                                // is not caught here.
                                String[] response = s.split("#");
                                int count = 0;
                                if (response != null && response.length == 2) {
                                    count = Integer.parseInt(response[1]);
                                }

                                mFamilyPhotoDataCallback.onFamilyPhotoDataComplete(count);
                                // The close waits 200 ms on the main looper (this socket thread has
                                // none) and is skipped if the closed callback has already cleared
                                // mWebSocket.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  if (mWebSocket != null) {
                                                                      mWebSocket.close();
                                                                  }
                                                              }
                                                          },
                                        200);
                            }
                            return;
                        }

                        // Video counterpart of FileMD5, with the same folder creation and error
                        // handling but a .mp4 name in the video folder.
                        if (s.startsWith("VideoFileMD5:")) {
                            File file = new File(familyVideoPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            familyVideoName = familyVideoPath + "/" + System.currentTimeMillis() + ".mp4";

                            File f = new File(familyVideoName);
                            Log.d(TAG, "create file name:" + f.getAbsolutePath());
                            try {
                                videoFos = new FileOutputStream(f);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                setFamilyPhotoDataError(e.getMessage());
                                webSocket.close();
                                return;
                            }

                            Log.d(TAG, "accept video FileName: " + s);
                            // 将收到的视频信息原样回传给服务端
                            mWebSocket.send(s);
                            return;
                        }

                        // The END messages close the file's output stream, then report the path.
                        if (s.equals("SENDVIDEOFILEEND")) {
                            Log.d(TAG, "accept video FileName  SENDVIDEOFILEEND " + familyVideoName);
                            // A failure to close the stream is only logged; the path is still
                            // reported.
                            try {
                                videoFos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mFamilyPhotoDataCallback != null) {
                                mFamilyPhotoDataCallback.onFamilyVideoPathCallback(familyVideoName);
                            }
                            return;
                        }

                        if (s.equals("SENDPHOTOFILEEND")) {
                            Log.d(TAG, "accept photo FileName  SENDPHOTOFILEEND " + familyPhotoName);
                            try {
                                photoFos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mFamilyPhotoDataCallback != null) {
                                mFamilyPhotoDataCallback.onFamilyPhotoPathCallback(familyPhotoName);
                            }
                            return;
                        }

                        if (s.startsWith("FAMILYVIDEOCOMPLETE")) {
                            familyVideoName = "";
                            Log.d(TAG, "accept video FAMILYVIDEOCOMPLETE");

                            if (mFamilyPhotoDataCallback != null) {
                                String[] response = s.split("#");
                                int count = 0;
                                if (response != null && response.length == 2) {
                                    count = Integer.parseInt(response[1]);
                                }

                                Log.d(TAG, "accept video FAMILYVIDEOCOMPLETE number=" + count);
                                mFamilyPhotoDataCallback.onFamilyPhotoDataComplete(count);
                                // Unlike the photo case, the socket closes at once here, and only
                                // when a callback is set; without one it stays open.
                                mWebSocket.close();
                            }
                        } else {
                            // Reached only when every earlier check fell through, since each of
                            // them returns, so any message that is not FAMILYVIDEOCOMPLETE is
                            // reported as an unknown request.
                            setFamilyPhotoDataError("未知的请求信息");
                        }
                    }
                });

                // 每个数据包前4个字节为大端序的数据长度，其后为文件数据
                mWebSocket.setDataCallback(new DataCallback() {
                    // Sum of raw chunk sizes, header bytes included, for this connection only.
                    public int process = 0;

                    @Override
                    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                        // Each data event is treated as one whole packet. Header and payload must
                        // arrive in the same chunk, and bytes past 4 + length are dropped.
                        byte[] fileTitle = bb.getAllByteArray();

                        // The mode chosen by the handshake picks the stream, which the preceding
                        // MD5 message is expected to have opened.
                        if (isFamilyVideoFile) {
                            index++;
                            try {
                                process = process + fileTitle.length;
                                // A length of 0, from a short, negative or oversized header,
                                // writes nothing.
                                int length = readPayloadLength(fileTitle);
                                if (length != 0) {
                                    byte[] videoFileTitle = new byte[length];
                                    // The payload starts after the 4-byte header: header 00 00 01
                                    // 00 copies 256 bytes from offset 4.
                                    System.arraycopy(fileTitle, 4, videoFileTitle, 0, length);

                                    videoFos.write(videoFileTitle, 0, length);
                                    videoFos.flush();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                                setFamilyPhotoDataError(e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();

                                setFamilyPhotoDataError(e.getMessage());
                            }
                        } else {
                            try {
                                process = process + fileTitle.length;
                                int length = readPayloadLength(fileTitle);
                                if (length != 0) {
                                    byte[] photoFileTitle = new byte[length];
                                    System.arraycopy(fileTitle, 4, photoFileTitle, 0, length);

                                    photoFos.write(photoFileTitle, 0, length);
                                    photoFos.flush();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                setFamilyPhotoDataError(e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();

                                setFamilyPhotoDataError(e.getMessage());
                            }
                        }
                        // Returns the buffer to the library once its bytes have been copied out.
                        bb.recycle();
                    }
                });
            }
        });
    }

    /**
     * Returns the header value only when the packet has at least 4 bytes and the payload fits. For
     * a 260-byte packet, header 256 gives 256, while header 300 gives 0.
     */
    private static int readPayloadLength(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return 0;
        }
        byte[] lengthBuffer = {packet[0], packet[1], packet[2], packet[3]};
        int length = byteArrayToInt(lengthBuffer);
        if (length < 0 || length > packet.length - 4) {
            return 0;
        }
        return length;
    }

    /**
     * Reads the first four bytes as a big-endian int: {0x00, 0x00, 0x01, 0x2C} gives 256 + 44 =
     * 300. A first byte of 0x80 or more yields a negative value. bytes needs at least four
     * elements.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (3 - i) * 8;
            value += (bytes[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * Receives the events of a transfer; its methods are called from the socket library's callback
     * thread, not the main thread.
     */
    public interface FamilyPhotoDataCallback {
        /**
         * fileName is the path of the current file of the active kind, possibly null or empty.
         */
        void onFamilyPhotoDataError(String error, String fileName);

        void isInstallFamilyPhotoApp(boolean isInstall);

        void onFamilyPhotoPathCallback(String familyPhotoPath);

        void onFamilyVideoPathCallback(String familyVideoPath);

        /**
         * @param number 同步完成的文件数量
         */
        void onFamilyPhotoDataComplete(int number);

        /**
         * Called once the socket is open, just before the install check is sent.
         */
        void onSyncFamilyPhotoConnectSuccess();
    }

    /**
     * Events that arrive while no callback is set are not reported, so set this before calling
     * sendImageFile.
     */
    public void setFamilyPhotoDataCallback(FamilyPhotoDataCallback familyPhotoDataCallback) {
        mFamilyPhotoDataCallback = familyPhotoDataCallback;
    }
    /**
     * True in video mode; it selects the output stream for binary data and the file name passed
     * with errors.
     */
    public boolean isFamilyVideoFile = false;

    /**
     * Closes any open socket and clears the callback, so later events are no longer reported.
     */
    public void release() {
        if (mWebSocket != null) {
            mWebSocket.close();
            mWebSocket = null;
        }

        if (mFamilyPhotoDataCallback != null) {
            mFamilyPhotoDataCallback = null;
        }
    }

}

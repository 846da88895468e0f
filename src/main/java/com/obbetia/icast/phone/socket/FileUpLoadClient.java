/*
 * Uploads one local file to a remote device over a WebSocket on port 21069. sendImageFile
 * connects, sends the file's byte length as text and waits for FILELENGTHEND. That reply triggers
 * reading the file in 1024-byte chunks, sending each as a binary frame and reporting percent
 * progress, then closing the socket once its buffered writes drain. Outcomes go to the
 * SendImageFileCallback set beforehand.
 */
package com.obbetia.icast.phone.socket;

import android.util.Log;

import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUpLoadClient {
    public static final  String TAG ="FileUpLoadClient";
    public static int port = 21069;
    /**
     * Last reported percentage; it is static and keeps its final value after a transfer.
     */
    public static long status;

    public static FileUpLoadClient instance;

    /**
     * Stream of the file being sent; it is reopened on each FILELENGTHEND and closed in the
     * finally block.
     */
    public FileInputStream fis = null;

    /**
     * Holds the most recently connected socket; close() leaves the reference in place.
     */
    public WebSocket mWebSocket;

    public SendImageFileCallback mSendImageFileCallback;


    /**
     * Double-checked locking creates the single instance on first use.
     */
    public static FileUpLoadClient getInstance() {
        if (instance == null) {
            synchronized (FileUpLoadClient.class) {
                if (instance == null) {
                    instance = new FileUpLoadClient();
                }
            }
        }

        return instance;
    }

    /**
     * Errors are dropped when no callback is set.
     */
    private void sendImageFileErrorCallback(String error) {
        if (mSendImageFileCallback == null) {
            return;
        }

        mSendImageFileCallback.onSendImageFileErrorCallback(error);
    }


    public void close() {
        if (mWebSocket != null) {
            mWebSocket.close();
        }
    }

    /**
     * fileName is a local path. Each call opens its own connection, and the file is read only
     * after the remote side answers FILELENGTHEND.
     */
    public void sendImageFile(String remoteIp, String fileName) {
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + remoteIp + ":21069", (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, final WebSocket webSocket) {
                if (ex != null) {
                    // Every connect failure gets the same user-facing message, asking to check the
                    // shared Wi-Fi and the device link.
                    sendImageFileErrorCallback("请保持设备连接的同一个wifi,并检查设备是否正常链接");
                    return;
                }

                mWebSocket = webSocket;

                Log.e(TAG, "client connect onCompleted: " + fileName);

                File finalFile = new File(fileName);

                Log.e(TAG, "client send file length is: " + finalFile.length());

                // The length is sent as decimal text, such as "2500". A missing file reports
                // length 0 here and then fails to open below.
                webSocket.send(""+finalFile.length());

                webSocket.setStringCallback(new WebSocket.StringCallback() {

                    public void onStringAvailable(String s) {
                        Log.e(TAG, "send onStringAvailable: " + s);
                        // Any other text message is only logged.
                        if (s.equals("FILELENGTHEND")) {
                            try {
                                fis = new FileInputStream(finalFile);
                            } catch (FileNotFoundException e) {
                                sendImageFileErrorCallback("读取本地需要上传的文件失败，请确认文件是否存在");
                                e.printStackTrace();
                                if (mWebSocket != null) {
                                    mWebSocket.close();
                                }
                                return;
                            }

                            // process counts the bytes sent so far and feeds the percentage.
                            byte[] sendBuffer = new byte[1024];
                            long process = 0L;
                            try {
                                while (true) {
                                    int length = fis.read(sendBuffer, 0, sendBuffer.length);
                                    if (length == -1) {
                                        break;
                                    }

                                    // send() is carried out later on the AsyncServer thread: each
                                    // frame gets its own copy of the bytes read, no more.
                                    webSocket.send(java.util.Arrays.copyOf(sendBuffer, length));
                                    process += length;
                                    // Integer percentage: for a 2500-byte file, reads of 1024,
                                    // 1024 and 452 bytes give status 40, 81 and 100. An empty file
                                    // hits end of stream first, so this division never runs with
                                    // length 0.
                                    status = process * 100 / finalFile.length();
                                    if (mSendImageFileCallback != null) {
                                        mSendImageFileCallback.onProgress(status);
                                    }
                                }
                            } catch (IOException e) {
                                // After a read failure the method returns once the finally block
                                // has run, so the success callback is skipped.
                                sendImageFileErrorCallback("请确认文件是否被篡改");
                                e.printStackTrace();
                                return;
                            } finally {
                                // A close failure is reported as an error but does not stop the
                                // success callback below.
                                try {
                                    if (fis != null) {
                                        fis.close();
                                    }
                                }
                                catch (IOException e) {
                                    sendImageFileErrorCallback("关闭读取的输入流异常");
                                    e.printStackTrace();
                                }

                                // The socket is closed whether reading succeeded or failed, on the
                                // AsyncServer thread after the frames sent above, once all is written.
                                webSocket.getServer().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webSocket.isBuffering()) {
                                            webSocket.setWriteableCallback(new WritableCallback() {
                                                @Override
                                                public void onWriteable() {
                                                    webSocket.close();
                                                }
                                            });
                                        } else {
                                            webSocket.close();
                                        }
                                    }
                                });
                            }

                            // Reached only when opening and reading succeeded. It fires right
                            // after the close is scheduled, before the socket has actually closed.
                            if (mSendImageFileCallback != null) {
                                mSendImageFileCallback.onSendImageFileCallback(fileName);
                            }
                        }
                    }
                });
            }
        });
    }

    public void setSendImageFileCallback(SendImageFileCallback sendImageFileCallback) {
        mSendImageFileCallback = sendImageFileCallback;
    }

    public interface SendImageFileCallback {
        void onSendImageFileCallback(String fileName);

        /**
         * process receives the percentage computed from bytes sent, from 0 to 100.
         */
        void onProgress(long process);

        void onSendImageFileErrorCallback(String error);

    }
}

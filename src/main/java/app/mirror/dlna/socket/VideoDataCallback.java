/*
 * Parses each binary video frame into a comma-separated header and the encoded payload. The header
 * goes into the decoder's mVideoInfo and the payload to setVideoData. Each call counts the frame
 * and clears the watchdog first, and every exit recycles the buffer list.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoDataCallback implements DataCallback {
    public final PlayerDecoder decoder;

    public VideoDataCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        decoder.VideoStreamRecvNum++;
        decoder.ClearWatchDog();
        Log.d(decoder.TAG, "i=" + decoder.VideoStreamRecvNum);
        ByteBuffer b = byteBufferList.getAll();

        if (decoder.outputDone) {
            byteBufferList.recycle();
            return;
        }

        // 查找头部与视频数据之间的分隔符'.'
        int offset = -1;
        // The first '.' ends the header; the search starts at index 0 of the backing array.
        for (int i = 0; i < b.array().length; i++) {
            if (b.array()[i] == '.') {
                offset = i;
                break;
            }
        }
        if (offset < 0) {
            byteBufferList.recycle();
            return;
        }
        //分割头部信息
        byte[] array0 = new byte[offset];
        System.arraycopy(b.array(), 0, array0, 0, offset);
        //视频的长宽等信息
        String[] hwStr = new String(array0).split(",");
        // The header needs at least four fields, e.g. "720,1280,40000,1", parsed as int, int, long
        // and int. Extra fields are ignored.
        if (hwStr.length < 4) {
            byteBufferList.recycle();
            return;
        }

        try {
            decoder.mVideoInfo.set(Integer.parseInt(hwStr[0]), Integer.parseInt(hwStr[1]), Long.parseLong(hwStr[2]), Integer.parseInt(hwStr[3]));
        } catch (NumberFormatException e) {
            Log.w(decoder.TAG, "Invalid video header");
            byteBufferList.recycle();
            return;
        }

        //除掉头部后的视频数据
        byte[] array1 = new byte[b.array().length - offset - 1];
        // For a 100-byte array with the separator at index 16, the payload is the 100 - 16 - 1 =
        // 83 bytes after it.
        System.arraycopy(b.array(), offset + 1, array1, 0, b.array().length - offset - 1);

        // read data
        ByteBuffer mBuffer = ByteBuffer.wrap(array1);
        ((Buffer) mBuffer).position(0);
        //解码数据
        decoder.setVideoData(mBuffer, decoder.mVideoInfo);
        byteBufferList.recycle();
    }
}

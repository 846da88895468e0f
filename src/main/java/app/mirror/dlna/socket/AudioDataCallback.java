/*
 * Parses each binary audio frame into a presentation timestamp and a payload, then hands the
 * payload to the shared PlayerDecoder. Every call counts the frame and clears the decoder's
 * watchdog before any check, so even a dropped frame keeps the link alive. Every exit path
 * recycles the buffer list.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.mirror.util.DebugLog;

public class AudioDataCallback implements DataCallback {
    public final PlayerDecoder decoder;

    public AudioDataCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        System.out.println("dataEmitter ============ " + decoder.isStartAudio);
        decoder.AudioStreamRecvNum++;
        decoder.ClearWatchDog();
        ByteBuffer b = byteBufferList.getAll();
        // Frames are dropped while audio is disabled or the decoder has finished output.
        if (!decoder.enableAudio || decoder.outputDone) {
            byteBufferList.recycle();
            return;
        }

        // 查找PTS与音频数据之间的分隔符'.'
        int offset = -1;
        // Frame format is <decimal PTS>.<audio bytes>, split at the first '.', scanning the
        // buffer's readable range.
        int base = b.arrayOffset() + b.position();
        for (int i = base; i < base + b.remaining(); i++) {
            if (b.array()[i] == '.') {
                offset = i - base;
                break;
            }
        }
        DebugLog.logWithNumber("Audio b offset is:", offset, decoder.TAG);
        Log.d(decoder.TAG, "Audio b remaining is:" + b.remaining());
        // Without a separator no timestamp can be read, so the frame is discarded.
        if (offset < 0) {
            byteBufferList.recycle();
            return;
        }
        byte[] array0 = new byte[offset];
        System.arraycopy(b.array(), base, array0, 0, offset);
        String tsStr = new String(array0);
        try {
            // For "1234." followed by 500 bytes, offset is 4 and the PTS becomes 1234. A
            // non-numeric prefix returns before assigning, so the previous PTS stays.
            decoder.mAudioSamplePTS = Long.parseLong(tsStr);
        } catch (NumberFormatException e) {
            Log.w(decoder.TAG, "Invalid audio pts:" + tsStr);
            byteBufferList.recycle();
            return;
        }
        //分割出PTS之后的音频数据
        byte[] array1 = new byte[b.remaining() - offset - 1];
        // With 505 readable bytes and offset 4, this copies 505 - 4 - 1 = 500 payload bytes.
        System.arraycopy(b.array(), base + offset + 1, array1, 0, b.remaining() - offset - 1);

        ByteBuffer mAudioBb = ByteBuffer.wrap(array1);
        ((Buffer) mAudioBb).position(0);

        // The payload reaches the decoder only once audio playback has started, but the latest PTS
        // is recorded as received either way.
        if (decoder.isStartAudio)
            decoder.setAudioData(mAudioBb, decoder.mAudioSamplePTS);
        decoder.audio_recv_ts = decoder.mAudioSamplePTS;
        Log.d(decoder.TAG, "AudioData Received ts = " + decoder.audio_recv_ts);

        byteBufferList.recycle();
    }
}

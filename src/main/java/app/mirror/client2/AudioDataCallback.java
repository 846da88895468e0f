/*
 * Takes captured PCM audio chunks and either sends them straight over the audio socket or feeds
 * them through the service's MediaCodec audio encoder, adding each encoded frame and its timestamp
 * to AudioList. Encoder access happens under service.audioLock, and ExitCurrentDecoder lets a call
 * that is waiting for an input buffer give up. When mAudioDataClient is null, the chunk is dropped
 * and the client is stopped.
 */
package app.mirror.client2;

import android.util.Log;

import com.jalvovia.shz.multicast.callback.AudioCallback;
import com.jalvovia.shz.multicast.model.MediaFrameInfo;
import com.pelvalix.mirror.dlna.services.MirClientService;

import java.nio.ByteBuffer;

public class AudioDataCallback implements AudioCallback {

    public final MirClientService service;

    public AudioDataCallback(MirClientService service) {
        this.service = service;
    }

    @Override
    public void onData(byte[] pcm) {
        if(service.mAudioDataClient!=null) {
            // Both paths stamp in microseconds since BaseTicket, so 1500 ms after BaseTicket the
            // raw header reads "1500000.".
            if (service.encoderAudio == null) {
                // no encoder: send raw PCM with a microsecond timestamp header
                String ms_ts = Long.valueOf((System.currentTimeMillis() - service.BaseTicket) * 1000).toString() + ".";
                service.sendAudioDataBySocket(ms_ts.getBytes(), pcm);
                return;
            }

            // The lock is released on each way out: the early return, the rethrown
            // RuntimeException and normal completion.
            service.audioLock.lock();
            try {
            int AudioInputBufferIndex = service.encoderAudio.dequeueInputBuffer(10000);
            // dequeueInputBuffer takes microseconds, so this waits in 10 ms steps until an input
            // buffer is free, and only ExitCurrentDecoder ends the wait early.
            while (AudioInputBufferIndex < 0) {
                if(service.ExitCurrentDecoder){
                    service.audioLock.unlock();
                    return;
                }
                if (service.encoderAudio != null)
                    AudioInputBufferIndex = service.encoderAudio.dequeueInputBuffer(10000);
            }

            ByteBuffer inputBuffer = service.AudioEncodeInputBuffers[AudioInputBufferIndex];
            inputBuffer.clear();
            // A chunk larger than the buffer's capacity makes limit throw; the catch below unlocks
            // and rethrows it.
            inputBuffer.limit(pcm.length);
            inputBuffer.put(pcm);

            long ts = (System.currentTimeMillis() - service.BaseTicket) * 1000;
            service.encoderAudio.queueInputBuffer(AudioInputBufferIndex, 0, pcm.length, ts, 0);
            // Drains every output frame that is ready now, with zero timeout; any negative index,
            // including the codec's status codes, ends the drain, so encoded output can lag input
            // by a call.
            int AudioOutputBufferIndex2 = service.encoderAudio.dequeueOutputBuffer(service.AudioEncodeBufferInfo, 0);
            while (AudioOutputBufferIndex2 >= 0) {
                int outputBufferSize = service.AudioEncodeBufferInfo.size;
                // The packet is the frame size plus seven: a 300-byte AAC frame gives a 307-byte
                // array, with the first seven bytes reserved for the header.
                int outPacketSize = 2 + outputBufferSize + 5;
                ByteBuffer outBuffer = service.AudioEncodeOutputBuffers[AudioOutputBufferIndex2];
                outBuffer.position(service.AudioEncodeBufferInfo.offset);
                outBuffer.limit(service.AudioEncodeBufferInfo.offset + outputBufferSize);
                byte[] OutputData = new byte[outPacketSize];

                service.addADTStoPacket(OutputData, outPacketSize);//添加ADTS头
                outBuffer.get(OutputData, 7, outputBufferSize);//将编码得到的AAC数据 取出到byte[]中 偏移量offset=7
                outBuffer.position(service.AudioEncodeBufferInfo.offset);
                // The header is the frame's presentation time in microseconds followed by a dot,
                // the same format as the raw path.
                String millisecond_ts = service.AudioEncodeBufferInfo.presentationTimeUs + ".";
                MediaFrameInfo mediaFrameInfo = new MediaFrameInfo();
                mediaFrameInfo.setHeader(millisecond_ts.getBytes());
                mediaFrameInfo.setData(OutputData);

                service.AudioList.add(mediaFrameInfo);
                // The output buffer is handed back to the codec only after its bytes have been
                // copied into OutputData.
                service.encoderAudio.releaseOutputBuffer(AudioOutputBufferIndex2, false);
                AudioOutputBufferIndex2 = service.encoderAudio.dequeueOutputBuffer(service.AudioEncodeBufferInfo, 0);

            }
            } catch (RuntimeException e) {
                service.audioLock.unlock();
                throw e;
            }
            service.audioLock.unlock();
        }else{
            Log.d(service.TAG,"onData audio stop");
            service.stopClient();
        }
    }
}

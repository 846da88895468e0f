/*
 * Runs the decoder's audio playback loop on the executing thread, first raising that thread's
 * scheduling priority with a strongly negative nice value.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class AudioPlayRunnable implements Runnable {
    public final PlayerDecoder decoder;

    public AudioPlayRunnable(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        //优先级设置
        android.os.Process.setThreadPriority(-19);
        decoder.doAudioPlay();
    }
}

/*
 * Wraps the decoder's doVideoDecoderThingie call as a Runnable so it can run on its own thread,
 * leaving thread priority unchanged.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class VideoDecoderRunnable implements Runnable {
    public final PlayerDecoder decoder;

    public VideoDecoderRunnable(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        decoder.doVideoDecoderThingie();
    }
}

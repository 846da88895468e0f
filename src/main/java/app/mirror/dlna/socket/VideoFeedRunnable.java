/*
 * Runs the decoder's doVideoDecoderFeed on whatever thread executes this Runnable, at default
 * priority.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class VideoFeedRunnable implements Runnable {
    public final PlayerDecoder decoder;

    public VideoFeedRunnable(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        decoder.doVideoDecoderFeed();
    }
}

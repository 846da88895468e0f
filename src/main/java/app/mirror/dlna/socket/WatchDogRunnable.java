/*
 * Lets a thread or handler call the decoder's sendDog, with no logic of its own.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class WatchDogRunnable implements Runnable {
    public final PlayerDecoder decoder;

    public WatchDogRunnable(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        decoder.sendDog();
    }
}

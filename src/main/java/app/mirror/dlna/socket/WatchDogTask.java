/*
 * Timer task that, on each run, sends the "dog," heartbeat over the helper's touch websocket,
 * skipping the send while that socket is null.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;

import java.util.TimerTask;

public class WatchDogTask extends TimerTask {
    public final FMirrorControlHelper helper;

    public WatchDogTask(FMirrorControlHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // 心跳
        if (helper.webSocketTouch != null)
            helper.webSocketTouch.send("dog,");
    }
}

/*
 * Logs every text frame from the data WebSocket under the helper's tag, which it reaches through
 * the owning connection callback; nothing else is done with the text.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import app.common.debug.log.DebugLog;

public class DataSocketMessageCallback implements WebSocket.StringCallback {

    public final DataWebSocketCallback dataCallback;

    public DataSocketMessageCallback(DataWebSocketCallback dataWebSocketCallback) {
        this.dataCallback = dataWebSocketCallback;
    }

    @Override
    public void onStringAvailable(String str) {

        DebugLog.logConcat("Recv data String msg:", str, dataCallback.helper.TAG);
    }
}

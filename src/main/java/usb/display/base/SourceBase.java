/*
 * Base for services on a SourceConfig link. It keeps the link and the id for subclasses, which
 * implement onMessageReceived. It does not register itself here.
 */
package usb.display.base;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * A service on a link: it is addressed by its id and receives the messages sent to that id.
 */
public abstract class SourceBase {
    public final SourceConfig config;
    public final int sourceId;

    public SourceBase(Context context, SourceConfig config, int serviceId) {
        this.config = config;
        // The service id is stored as sourceId; the context is not kept.
        this.sourceId = serviceId;
    }

    /**
     * Called on the link's reading thread; data holds the payload, possibly empty.
     */
    public abstract void onMessageReceived(int src, int type, ByteBuffer data);
}

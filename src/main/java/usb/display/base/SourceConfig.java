/*
 * Contract between sources and a link; UsbTransport implements it by framing each message with its
 * service id, what and length.
 */
package usb.display.base;

import java.nio.ByteBuffer;

/**
 * The link a source is built with: it carries messages, each addressed to a service id, between
 * the sources registered on it and the other end.
 */
public interface SourceConfig {

    /**
     * Messages arriving for serviceId go to source.onMessageReceived from now on.
     */
    void register(int serviceId, SourceBase source);

    /**
     * After this, messages arriving for serviceId reach no source.
     */
    void unregister(int serviceId);

    /**
     * Sends what with the bytes from the payload's position to its limit (none for null) to the
     * service at the other end.
     */
    void send(int serviceId, int what, ByteBuffer payload);
}

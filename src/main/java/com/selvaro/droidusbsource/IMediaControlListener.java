/*
 * Callback type that MediaControlReceiver calls with each status event id.
 */
package com.selvaro.droidusbsource;

/**
 * Receives the status events (MediaControlBrocastFactory.EVENT_ID_*) broadcast by the display
 * source.
 */
public interface IMediaControlListener {

    void onServiceStatusEvent(int event);
}

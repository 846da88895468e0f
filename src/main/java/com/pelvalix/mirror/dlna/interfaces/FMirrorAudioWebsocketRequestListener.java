/*
 * Audio socket listener type; it adds no methods to the shared callbacks.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface FMirrorAudioWebsocketRequestListener extends FMirrorWebsocketRequestListener {
}

/*
 * Data socket listener type; it declares nothing beyond the shared callbacks.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface FMirrorDataWebsocketRequestListener extends FMirrorWebsocketRequestListener {
}

/*
 * A single-method listener for raw PCM byte chunks.
 */
package com.jalvovia.shz.multicast.callback;

/**
 * Receives each chunk of captured PCM audio.
 */
public interface AudioCallback {
    void onData(byte[] pcm);
}

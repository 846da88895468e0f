/*
 * Holds a static start hook that receives a TextureView.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.view.TextureView;

public class FMirrorControllerManager {

    // Does nothing.
    public static void start(TextureView textureView) {
    }
}

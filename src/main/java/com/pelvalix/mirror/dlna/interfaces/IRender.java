/*
 * Render hook that takes two ints, plus loadImage for an Android Uri.
 */
package com.pelvalix.mirror.dlna.interfaces;

import android.net.Uri;

public interface IRender {
    void onRender(int line, int heigh);

    void loadImage(Uri uri);
}

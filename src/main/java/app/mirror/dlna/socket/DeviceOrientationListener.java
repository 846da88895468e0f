/*
 * Tracks the device's orientation in the helper, converting each raw angle through the helper's
 * formatOrientation.
 */
package app.mirror.dlna.socket;

import android.content.Context;
import android.view.OrientationEventListener;

import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;

public class DeviceOrientationListener extends OrientationEventListener {

    public final FMirrorControlHelper helper;

    public DeviceOrientationListener(FMirrorControlHelper fMirrorControlHelper, Context context, int i) {
        super(context, i);
        helper = fMirrorControlHelper;
    }

    @Override
    public void onOrientationChanged(int i) {
        // Updates only when the formatted value differs from the stored one and is not -1, so
        // repeated readings with the same formatted value cause no write.
        if (helper.phoneOrientation != helper.formatOrientation(i) && helper.formatOrientation(i) != -1) {
            helper.phoneOrientation = helper.formatOrientation(i);
            if (helper.phoneOrientation == -1) {
            }
        }
    }
}

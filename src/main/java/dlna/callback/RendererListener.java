/*
 * Receives renderer discovery events and updates the helper. An added device goes into the
 * helper's results only while flag is set. Every add clears searchErrorFlag, so SearchTimeoutTask
 * will not report a search error. Removals are always forwarded, while selection changes only log
 * and service connection does nothing.
 */
package dlna.callback;

import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IService;

import org.jupnp.model.meta.RemoteDevice;

public class RendererListener implements IService.ICallback {
    public final DlnaHelper dlnaHelper;

    public RendererListener(DlnaHelper helper) {
        dlnaHelper = helper;
    }

    @Override
    public void onRemoteRendererAdded(RemoteDevice device) {
        Log.i("dlna", new StringBuilder().append("----------SkypaiActivity----onRemoteRendererAdded").append(device.getDetails().getFriendlyName()).toString());
        // Once SearchTimeoutTask has set flag to false, newly found devices are logged but not
        // added.
        if (dlnaHelper.flag) {
            dlnaHelper.addDeviceInfoResult(device);
        }
        // Cleared whether or not the device was added, so any renderer seen before the timeout
        // suppresses the error.
        dlnaHelper.searchErrorFlag = false;
    }

    @Override
    public void onRemoteRendererRemoved(RemoteDevice device) {
        Log.i("dlna", "-----SkypaiActivity----onRemoteRendererRemoved");
        dlnaHelper.removeDeviceInfoResult(device);
    }

    @Override
    public void onSelectedDeviceChanged(String udn) {
        Log.i("dlna", "--------SkypaiActivity--onSelectedDeviceChanged");
    }

    @Override
    public void onUpnpServiceConnected(IService service) {
    }
}

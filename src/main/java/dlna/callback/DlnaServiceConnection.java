/*
 * Binds the helper to the DLNA service. On connection it unwraps the service object from the
 * binder and stores it in the helper's shared dlnaService field. On disconnection it clears that
 * field, so callers see null until the next bind.
 */
package dlna.callback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.services.DLNAService;

public class DlnaServiceConnection implements ServiceConnection {
    public final DlnaHelper dlnaHelper;

    public DlnaServiceConnection(DlnaHelper helper) {
        dlnaHelper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i("dlna", "---mDlnaServiceConnection....onServiceConnected.");
        // The cast requires the binder to be a DLNAService.ServiceBinder; any other binder type
        // throws ClassCastException here.
        dlnaHelper.dlnaService = ((DLNAService.ServiceBinder) iBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.i("dlna", "---mDlnaServiceConnection....onServiceDisconnected.");
        dlnaHelper.dlnaService = null;
    }
}

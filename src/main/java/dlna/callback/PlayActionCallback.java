/*
 * Sends a UPnP AVTransport Play action to a service and reports the outcome to the caller's play
 * callback. Neither path calls the callback directly. Each posts a task to the helper's mHandler,
 * so the callback runs on that handler's thread. PlaySuccessTask and PlayFailureFromPlayTask read
 * playCallback back from this object when they run.
 */
package dlna.callback;

import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Play;

public class PlayActionCallback extends Play {
	public final DlnaHelper dlnaHelper;
	public final IPushResourceCallBack.IPlayCallBack playCallback;

	public PlayActionCallback(DlnaHelper helper, Service service,
			IPushResourceCallBack.IPlayCallBack callBack) {
		super(service);
		dlnaHelper = helper;
		this.playCallback = callBack;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		// The invocation, response and message are dropped; the callback receives only a generic
		// exception.
		dlnaHelper.mHandler.post(new PlayFailureFromPlayTask(this));
		Log.i("dlna", "------------------play---failure----");
	}

	@Override
	public void success(ActionInvocation invocation) {
		Log.i("dlna", "----------------play-----success----");
		dlnaHelper.mHandler.post(new PlaySuccessTask(this));
	}

}

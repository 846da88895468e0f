/*
 * Sends SetAVTransportURI with the given uri and metadata as the first step before playing. On
 * success it passes the stored remote service and the same play callback to the helper's play
 * method. On failure it posts PlayFailureFromSetUriTask to mHandler, so the play callback hears of
 * it on the handler's thread.
 */
package dlna.callback;

import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

public class SetUriPlayAction extends SetAVTransportURI {
	public final DlnaHelper dlnaHelper;
	public final IPushResourceCallBack.IPlayCallBack playCallback;
	/**
	 * The service handed to play once the URI is set; it is stored separately from the service the
	 * URI action is built on.
	 */
	public final RemoteService remoteService;

	public SetUriPlayAction(DlnaHelper helper, Service service,
			String uri, String metaData, RemoteService remote,
			IPushResourceCallBack.IPlayCallBack callBack) {
		super(service, uri, metaData);
		dlnaHelper = helper;
		this.remoteService = remote;
		this.playCallback = callBack;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		// The failure details are discarded; the callback receives a generic exception with a
		// fixed message.
		dlnaHelper.mHandler.post(new PlayFailureFromSetUriTask(this));
		Log.e("dlna", "setAVTransportURI failure");
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		Log.i("dlna", "setAVTransportURI success");
		// Called directly from success, not posted through mHandler as the failure path is.
		dlnaHelper.play(remoteService, playCallback);
	}

}

/*
 * Sends SetAVTransportURI and reports the result to a transport callback, with no follow-up
 * action. Both outcomes are posted to the helper's mHandler, as TransportSuccessTask or
 * TransportFailureFromSetUriTask. Each task reads transportCallback back from this object when it
 * runs.
 */
package dlna.callback;

import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

public class SetUriTransportAction extends SetAVTransportURI {
	public final DlnaHelper dlnaHelper;
	public final IPushResourceCallBack.ITransportCallBack transportCallback;

	public SetUriTransportAction(DlnaHelper helper, Service service,
			String uri, String metaData, IPushResourceCallBack.ITransportCallBack callBack) {
		super(service, uri, metaData);
		dlnaHelper = helper;
		this.transportCallback = callBack;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		// The invocation, response and message are dropped; the callback receives only a generic
		// exception.
		dlnaHelper.mHandler.post(new TransportFailureFromSetUriTask(this));
		Log.e("dlna", "setAVTransportURI failure");
	}

	@Override
	public void success(ActionInvocation invocation) {
		// The base class's success runs first, then the success task is posted.
		super.success(invocation);
		Log.i("dlna", "setAVTransportURI success");
		dlnaHelper.mHandler.post(new TransportSuccessTask(this));
	}

}

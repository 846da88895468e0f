/*
 * A Runnable that calls onTransportFailure on the callback it was given, passing a new exception
 * with a fixed message. The helper argument is accepted but not stored, so only the callback is
 * used.
 */
package dlna.callback;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

public class TransportFailureNotifier implements java.lang.Runnable
{
	public final IPushResourceCallBack.ITransportCallBack transportCallback;
    
    public TransportFailureNotifier(DlnaHelper helper, IPushResourceCallBack.ITransportCallBack callBack)
    {
        super();
        transportCallback = callBack;
    }

	@Override
	public void run() {
        transportCallback.onTransportFailure(new Exception("操作失败"));
	}
}

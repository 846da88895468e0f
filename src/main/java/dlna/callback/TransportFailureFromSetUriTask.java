/*
 * Posted by SetUriTransportAction.failure; when run, it reports a transport failure with a fixed
 * message to that action's transportCallback, read at run time.
 */
package dlna.callback;

public class TransportFailureFromSetUriTask implements java.lang.Runnable
{
    public final SetUriTransportAction setUriAction;
    
    public TransportFailureFromSetUriTask(SetUriTransportAction SetUriTransportAction)
    {
        super();
        setUriAction = SetUriTransportAction;
    }

	@Override
	public void run() {
        setUriAction.transportCallback.onTransportFailure(new Exception("操作失败"));
	}
}

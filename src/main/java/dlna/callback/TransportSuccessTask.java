/*
 * Posted by SetUriTransportAction.success; when run, it calls onTransportSuccess on that action's
 * transportCallback.
 */
package dlna.callback;

public class TransportSuccessTask implements java.lang.Runnable
{
	public final SetUriTransportAction setUriAction; 
	
    public TransportSuccessTask(SetUriTransportAction action)
    {
        super();
        setUriAction = action;
    }

	@Override
	public void run() {
        setUriAction.transportCallback.onTransportSuccess();
	}
}

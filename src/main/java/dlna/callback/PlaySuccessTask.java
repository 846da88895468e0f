/*
 * Posted by PlayActionCallback.success; when run, it calls onPlaySuccess on that action's
 * playCallback.
 */
package dlna.callback;

public class PlaySuccessTask implements java.lang.Runnable
{
    public final PlayActionCallback playAction;
    
    public PlaySuccessTask(PlayActionCallback PlayActionCallback)
    {
        super();
        playAction = PlayActionCallback;
    }

	@Override
	public void run() {
        playAction.playCallback.onPlaySuccess();
	}
}

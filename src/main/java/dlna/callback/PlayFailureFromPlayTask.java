/*
 * Posted by PlayActionCallback.failure; when run, it reads that action's playCallback and reports
 * a play failure with a fixed message.
 */
package dlna.callback;

public class PlayFailureFromPlayTask implements java.lang.Runnable
{
    public final PlayActionCallback playAction;
    
    public PlayFailureFromPlayTask(PlayActionCallback PlayActionCallback)
    {
        super();
        playAction = PlayActionCallback;
    }

	@Override
	public void run() {
        playAction.playCallback.onPlayFailure(new Exception("播放失败"));
	}
}

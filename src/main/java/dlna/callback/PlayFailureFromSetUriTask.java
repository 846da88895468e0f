/*
 * Posted by SetUriPlayAction.failure; when run, it reports a play failure with a fixed message to
 * that action's playCallback.
 */
package dlna.callback;

public class PlayFailureFromSetUriTask implements java.lang.Runnable {

	public final SetUriPlayAction setUriAction;

	public PlayFailureFromSetUriTask(SetUriPlayAction action) {
		super();
		setUriAction = action;
	}

	@Override
	public void run() {
		setUriAction.playCallback.onPlayFailure(new Exception("播放失败"));
	}
}

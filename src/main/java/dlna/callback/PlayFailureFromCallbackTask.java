/*
 * A Runnable that, when run, reports a play failure with a fixed message to the stored callback;
 * the helper argument is accepted but not kept.
 */
package dlna.callback;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

public class PlayFailureFromCallbackTask implements java.lang.Runnable
{
	public final IPushResourceCallBack.IPlayCallBack playCallback;
    
    public PlayFailureFromCallbackTask(DlnaHelper helper, IPushResourceCallBack.IPlayCallBack callBack)
    {
        super();
        playCallback = callBack;
    }

	@Override
	public void run() {
        // A new exception is built on each run.
        playCallback.onPlayFailure(new Exception("播放失败"));
	}
}

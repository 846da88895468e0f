/*
 * Keeps only the play callback and ignores the helper argument. When run, it calls onPlayFailure
 * with a new exception carrying a fixed message.
 */
package dlna.callback;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

public class PlayFailurePoster implements java.lang.Runnable {

	public final IPushResourceCallBack.IPlayCallBack playCallback;

	public PlayFailurePoster(DlnaHelper dlnahelper, IPushResourceCallBack.IPlayCallBack callBack) {
		super();
		this.playCallback = callBack;
	}

	@Override
	public void run() {
		playCallback.onPlayFailure(new Exception("播放失败"));
	}
}

/*
 * Ends a device search. It clears the helper's flag so RendererListener stops adding devices, then
 * reports a search error only if no renderer arrived to clear searchErrorFlag.
 */
package dlna.callback;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;

public class SearchTimeoutTask implements Runnable {

	public final DlnaHelper dlnaHelper;

	public SearchTimeoutTask(DlnaHelper helper) {
		dlnaHelper = helper;
	}

	@Override
	public void run() {
		dlnaHelper.flag = false;
		if (dlnaHelper.searchErrorFlag) {
			System.out.println("findDevices = searchDeviceError 2");
			dlnaHelper.searchDeviceError();
		}
	}
}

/*
 * Adjusts the manager's texture view when the decoder reports new frame geometry. It picks a
 * rotated or an unrotated layout by the TV rotation value, and status updates are ignored.
 */
package app.mirror.dlna.socket;

import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import app.mirror.util.DebugLog;

public class MirrorDecoderListener implements PlayerDecoder.DecoderListener {
    public final FMirrorManager manager;

    public MirrorDecoderListener(FMirrorManager manager) {
        this.manager = manager;
    }

    @Override
    public void SetUIHw(int mFrameWidth, int mFrameHeigh, int mRotate, int TVRotation, PlayerDecoder decoder) {
        DebugLog.appendAndLog(
                new StringBuilder("w ").append(manager.mViewWidth).append(" h ").append(manager.mViewHeight)
                        .append(" angle ").append(mRotate).append(" TVRotation "),
                TVRotation, "SHZ:setUIHW ");

        // A TV rotation of 0 turns the view 90 degrees and swaps its scale ratios, so the rotated
        // view still fills the original bounds. For a 1920x1080 view, scaleX is 1080/1920 = 0.5625
        // and scaleY is 1920/1080 ≈ 1.78. Any other value resets rotation and scale.
        if (TVRotation == 0) {
            manager.textrueView.setRotation(90);
            manager.mRotate = true;
            manager.textrueView.setScaleX((float) (manager.mViewHeight) / (float) (manager.mViewWidth));
            manager.textrueView.setScaleY((float) (manager.mViewWidth) / (float) (manager.mViewHeight));
        } else {
            manager.mRotate =false;
            manager.textrueView.setRotation(0);
            manager.textrueView.setScaleX(1);
            manager.textrueView.setScaleY(1);
        }
    }

    @Override
    public void setStaus(String strStatus, PlayerDecoder decoder) {
    }
}

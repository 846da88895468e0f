/*
 * Adjusts the helper's texture view when the decoder reports the frame size and TV rotation; the
 * status callback does nothing.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class RotationDecoderListener implements PlayerDecoder.DecoderListener {

    public final FMirrorControlHelper helper;

    public RotationDecoderListener(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void SetUIHw(int w, int h, int angle, int tvRotation, PlayerDecoder playerDecoder) {
        Log.d("SHZ:setUIHW ", "w " + w + " h " + h + " angle " + angle + " TVRotation " + tvRotation);

        // A TV rotation of 1 turns the view by 270 degrees and swaps its aspect through scaling.
        // For example, a 1080x1920 view gets scaleX 1920/1080 ≈ 1.78 and scaleY 1080/1920 =
        // 0.5625, so the rotated content fills the original bounds. Casting to float first keeps
        // the ratio from truncating.
        if (tvRotation == 1) {
            //横屏方向
            helper.mTextureView.setRotation(270);
            helper.mRotate = true;
            helper.mTextureView.setScaleX((float) helper.mViewHeight / helper.mViewWidth);
            helper.mTextureView.setScaleY((float) helper.mViewWidth / helper.mViewHeight);
            Log.e(helper.TAG, "SHZ:setUIHW : " + helper.mTextureView.getWidth() + " --- " + helper.mTextureView.getHeight());
        } else {
            //竖屏方向
            helper.mRotate = false;
            // Any other value resets the rotation and scale, and mRotate records which case
            // applied.
            helper.mTextureView.setRotation(0);
            helper.mTextureView.setScaleX(1);
            helper.mTextureView.setScaleY(1);
        }
    }

    @Override
    public void setStaus(String status, PlayerDecoder playerDecoder) {
    }
}

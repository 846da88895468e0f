/*
 * Joins two events that can come in either order, the caller's startReverse and the TextureView's
 * surface becoming available; whichever comes second calls startCapture, which starts the capture
 * once and records that in isReversing. The surface and its size are cached from the TextureView
 * callbacks, and the manager's error and exit callbacks are passed on to mListener.
 */
package com.obbetia.icast.phone.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.obbetia.icast.phone.interfaces.ReverseScreenListener;
import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

/**
 * 反向投屏画面：持有显示电视画面的 TextureView。startReverse 之后，等 TextureView 的 SurfaceTexture
 * 可用时通过 DeviceControllerManager 开始反向投屏（此后 SurfaceTexture 和触摸事件由 FMirrorControlHelper
 * 接管）；电视发来 START 时通知 onStart，电视端的错误和退出转给 ReverseScreenListener。
 */
public class ReverseScreenWrapper extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final String TAG = "ReverseScreenWrapper";

    public TextureView mTextureView;
    /**
     * May be null; every use checks it, because destroy clears it while the manager can still call
     * back.
     */
    public ReverseScreenListener mListener;
    /**
     * 触摸是否发给电视
     */
    public boolean isTouchControl = false;
    /**
     * 已调用 startReverse，等 SurfaceTexture 可用
     */
    public boolean isStartReverse = false;
    /**
     * 反向投屏已开始
     */
    public boolean isReversing = false;

    public SurfaceTexture mSurfaceTexture;
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    /**
     * Runs on whatever thread the manager calls it on; only onStart is moved to the main thread
     * with post.
     */
    public IReverseScreenListener mReverseScreenListener = new IReverseScreenListener() {
        @Override
        public void onError(int code, String error) {
            Log.d(TAG, "onError code:" + code + " error:" + error);
            if (mListener != null) {
                // The listener sees every message, the START one included, before onStart is
                // posted.
                mListener.onError(code, error);
            }
            // 电视在控制 socket 上的消息也经 onError 转来；START 到达时会话才开始（控制 socket 已连上），
            // 这时在主线程通知 onStart
            if (error != null && error.startsWith("START:")) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable, since destroy may clear the listener
                        // between post and run.
                        if (mListener != null) {
                            mListener.onStart();
                        }
                    }
                });
            }
        }

        @Override
        public void onExit() {
            Log.d(TAG, "onExit");
            if (mListener != null) {
                mListener.onExit();
            }
        }
    };

    public ReverseScreenWrapper(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void enableTouchControl() {
        isTouchControl = true;
    }

    public void setReverseScreenListener(ReverseScreenListener listener) {
        mListener = listener;
    }

    public void startReverse() {
        isStartReverse = true;
        // Without a surface yet, only the flag is set, and onSurfaceTextureAvailable starts the
        // capture later.
        if (mSurfaceTexture != null) {
            startCapture();
        }
    }

    public void stopReverse() {
        // Cleared first so a surface that becomes available later does not start a new capture.
        isStartReverse = false;
        // The manager is told to stop only when a capture was actually started.
        if (isReversing) {
            isReversing = false;
            DeviceControllerManager.getInstance().stopReverseScreenCapture();
        }
    }

    public void destroy() {
        stopReverse();
        // Dropping the listener after stopping keeps later manager callbacks from reaching the
        // caller.
        mListener = null;
    }

    private void startCapture() {
        // Keeps a repeated startReverse from starting a second capture.
        if (isReversing) {
            return;
        }
        isReversing = true;
        Log.d(TAG, "startReverseScreenCapture " + mSurfaceWidth + "x" + mSurfaceHeight);
        DeviceControllerManager.getInstance().startReverseScreenCapture(getContext(), mTextureView, mSurfaceTexture,
                mSurfaceWidth, mSurfaceHeight, mReverseScreenListener);
        // startReverseScreenCapture 给 TextureView 设了触摸监听；不控制时去掉
        if (!isTouchControl) {
            mTextureView.setOnTouchListener(null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (isStartReverse) {
            startCapture();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurfaceWidth = width;
        // Only the cached size changes; a capture already running keeps the size it was started
        // with.
        mSurfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * Copies a virtual display into a video encoder's input surface through OpenGL ES 2. The
 * constructor makes an EGL context current on its thread, wraps an external texture in a
 * SurfaceTexture, and compiles a two-shader program. start() then loops on that thread: it latches
 * any new image, draws it as a full-view quad, stamps and swaps the frame, and sleeps until the
 * next deadline. onFrameAvailable only raises a flag under mFrameLock. stop() and the end of the
 * loop share release(), and the mStarted and mReleased flags ensure it runs once, on the thread
 * that owns the context when the loop has started.
 */
package com.pelvalix.mirror.dlna.screenrecoder.glec;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders the virtual display into the encoder: the display draws into getDecodeSurface() (a
 * SurfaceTexture), and start() redraws its latest image onto the encoder's input surface at the
 * set frame rate, calling callBack.onUpdate() after each frame, until stop(). start() runs on the
 * caller's thread, which holds the EGL context made in the constructor.
 */
public class EGLRender implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "EGLRender";
    /** EGLExt.EGL_RECORDABLE_ANDROID, a constant only from API 26. */
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * onUpdate runs on start()'s thread right after each swap, so time spent in it counts against
     * the frame interval.
     */
    public interface onFrameCallBack {
        void onUpdate();

        void onCutScreen(Bitmap bitmap);
    }

    public onFrameCallBack callBack;

    /**
     * The vertex shader passes positions through unchanged and maps texture coordinates by the
     * SurfaceTexture's transform, which is uploaded as uTexMatrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * A SurfaceTexture image can only be sampled as GL_TEXTURE_EXTERNAL_OES, which needs this
     * extension and samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    // Full-view quad as a triangle strip: x, y, then s, t.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    private SurfaceTexture mSurfaceTexture;
    private Surface mDecodeSurface;
    private int mTextureId;
    private int mProgram;
    private final int mWidth;
    private final int mHeight;
    private final float[] mTexMatrix = new float[16];
    private final FloatBuffer mQuad;
    /**
     * volatile, so an initFPs call from another thread takes effect at the loop's next deadline.
     */
    private volatile long mFrameIntervalNs;

    /**
     * mFrameLock guards only mFrameAvailable. The frame callback can come from another thread than
     * the render loop.
     */
    private final Object mFrameLock = new Object();
    private boolean mFrameAvailable = false;
    private volatile boolean mStopped = false;
    /**
     * mStarted and mReleased are read and written only under this object's monitor (start, stop
     * and the synchronized release).
     */
    private boolean mStarted = false;
    private boolean mReleased = false;

    public EGLRender(Surface surface, int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        initFPs(fps);

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == null || mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("no EGL display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // Asks for 8-bit RGB, ES2 rendering, and the recordable attribute, so the window surface
        // can feed a video encoder.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is taken, and no match at all throws.
        if (!EGL14.eglChooseConfig(mEGLDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
            throw new RuntimeException("no recordable EGL config");
        }
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // From here the context is current on the constructing thread. The GL setup below and
        // every GL call in start() depend on that.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        // Linear filtering and edge clamping are set because external textures cannot use mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // The display's buffers are sized width by height, the same size drawFrame uses for the
        // viewport.
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mDecodeSurface = new Surface(mSurfaceTexture);

        mProgram = createProgram();
        // 16 floats of 4 bytes each give a 64-byte direct buffer in native order, which
        // glVertexAttribPointer needs for client-side arrays.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        // The matrix stays identity until the first updateTexImage supplies the real transform.
        android.opengl.Matrix.setIdentityM(mTexMatrix, 0);
    }

    /**
     * The surface the virtual display renders into.
     */
    public Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    public void initFPs(int fps) {
        // For example, 30 fps gives 33_333_333 ns. fps must be positive, because 0 throws
        // ArithmeticException.
        mFrameIntervalNs = 1_000_000_000L / fps;
    }

    public void setCallBack(onFrameCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameLock) {
            // Only the flag is set here. updateTexImage has to run on the thread that holds the
            // context, which is start()'s loop.
            mFrameAvailable = true;
        }
    }

    /**
     * Draws frames until stop(); then releases the EGL objects on this thread.
     */
    public void start() {
        synchronized (this) {
            // A render that is already released never starts. Setting mStarted tells stop() that
            // this thread will do the release.
            if (mReleased) return;
            mStarted = true;
        }
        // next is the schedule of frame deadlines, advanced by one interval per frame rather than
        // measured from the end of each frame.
        long next = System.nanoTime();
        while (!mStopped) {
            boolean newImage;
            synchronized (mFrameLock) {
                // The flag is read and cleared in one locked step. A frame that lands during
                // drawing raises it again and is picked up on the next pass, not lost.
                newImage = mFrameAvailable;
                mFrameAvailable = false;
            }
            // With no new image the last texture is drawn again, so the encoder still gets a frame
            // every interval while the display is static.
            if (newImage) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
            }
            drawFrame();
            // The frame is stamped with the current monotonic time in nanoseconds, which the
            // encoder takes as its timestamp.
            EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, System.nanoTime());
            EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
            if (callBack != null) {
                callBack.onUpdate();
            }

            next += mFrameIntervalNs;
            long waitNs = next - System.nanoTime();
            if (waitNs > 0) {
                try {
                    // A wait of 12_500_000 ns becomes sleep(12, 500_000): whole milliseconds plus
                    // the leftover nanoseconds.
                    Thread.sleep(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
                } catch (InterruptedException e) {
                    // An interrupt ends the loop the same way stop() does, and release still
                    // follows.
                    break;
                }
            } else {
                // When the loop is behind, the schedule restarts from now, so missed slots are
                // dropped instead of drawn in a quick burst.
                next = System.nanoTime();
            }
        }
        // The release happens here, on the thread whose context is current.
        release();
    }

    /**
     * Ends start()'s loop; a render that never started is released here.
     */
    public void stop() {
        mStopped = true;
        synchronized (this) {
            // Once the loop has started, its thread releases after seeing mStopped, and stop()
            // returns without waiting for it.
            if (mStarted) return;
        }
        release();
    }

    private void drawFrame() {
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mQuad.position(0);
        // The stride of 16 bytes is one vertex of 4 floats. Position 0 reads x and y; position 2
        // starts at s and t.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        // The four vertices drawn as a strip form two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
    }

    private int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link is only logged, and the program id is returned and used either way.
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private synchronized void release() {
        // A second call returns at once, so start() and stop() can both reach this without a
        // double release.
        if (mReleased) return;
        mReleased = true;
        if (mDecodeSurface != null) {
            mDecodeSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        // Releases in order: unbind before destroying the surface and context, then free this
        // thread's EGL state and close the display.
        EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
        EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(mEGLDisplay);
    }
}

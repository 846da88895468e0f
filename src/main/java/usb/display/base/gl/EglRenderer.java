package usb.display.base.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

/**
 * EGL set up on the encoder's input surface, with a SurfaceTexture whose surface receives the
 * captured screen. Built on the thread that runs the render loop; the loop itself (in the
 * encoder thread) draws the texture at frameRate and advances the presentation time.
 */
public class EglRenderer extends transport.usb.accessory.render.EglRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "EglRenderer";
    /**
     * EGL_RECORDABLE_ANDROID: the config must suit a MediaCodec input surface.
     */
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public final SurfaceTexture surfaceTexture;
    /**
     * Where the virtual display draws.
     */
    public final Surface surface;
    public final ShaderProgram program;
    public final int frameRate;
    public final long frameIntervalNanos;
    public volatile boolean frameAvailable;
    public long frameCount;
    public long nowNanos;
    public long lastFrameNanos;
    public long presentationTimeNanos;
    /**
     * Whoever consumes the drawn frames; the renderer only holds it.
     */
    public Object frameListener;

    public EglRenderer(Surface encoderSurface, int width, int height, int frameRate) {
        this.frameRate = frameRate;
        this.frameIntervalNanos = 1000000000L / frameRate;
        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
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
        if (!EGL14.eglChooseConfig(this.eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], encoderSurface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (!EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        GLES20.glViewport(0, 0, width, height);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        this.program = new ShaderProgram(textures[0]);

        this.surfaceTexture = new SurfaceTexture(textures[0]);
        this.surfaceTexture.setDefaultBufferSize(width, height);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(this.surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.frameAvailable = true;
    }

    /**
     * Frees what the constructor made, on the render loop's thread once the loop has ended: the
     * capture surface and its SurfaceTexture, then the EGL surface and the context (with the
     * texture and program in it).
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
    }

    /**
     * Only logs: the render loop goes on after a failed call.
     */
    public void checkEglError(String op) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}

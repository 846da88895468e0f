/*
 * Compiles and links a GLES 2 program that samples an external texture, and keeps the attribute
 * and uniform locations a draw call needs. The static buffers list the quad's corners and their
 * texture coordinates in the same vertex order, so each corner pairs with one coordinate. The
 * texture transform runs in the vertex shader through uTexMatrix, which leaves the fragment shader
 * a plain lookup. In texMatrix, the second column (0, -1, 0, 0) and the fourth (0, 1, 0, 1) give
 * t' = 1 - t. The bottom-left corner therefore samples (0, 1) and the top-left corner (0, 0).
 */
package usb.display.base.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external (SurfaceTexture) texture over the whole surface as a four-vertex triangle
 * strip: positions are three floats, texture coordinates four.
 */
public class ShaderProgram {
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * The #extension line must come before any other statement. samplerExternalOES is the sampler
     * type that reads a GL_TEXTURE_EXTERNAL_OES texture.
     */
    public static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Corners in clip space, ordered bottom-left, bottom-right, top-left, top-right. This is the
     * order a triangle strip needs to cover the quad with two triangles.
     */
    public static final FloatBuffer vertexBuffer = floatBuffer(new float[] {
            -1.0F, -1.0F, 0.0F,
            1.0F, -1.0F, 0.0F,
            -1.0F, 1.0F, 0.0F,
            1.0F, 1.0F, 0.0F,
    });
    /**
     * Each row is (s, t, 0, 1) for the corner in the same row of vertexBuffer. The w of 1 lets the
     * fourth column of uTexMatrix act as a translation.
     */
    public static final FloatBuffer texCoordBuffer = floatBuffer(new float[] {
            0.0F, 0.0F, 0.0F, 1.0F,
            1.0F, 0.0F, 0.0F, 1.0F,
            0.0F, 1.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 0.0F, 1.0F,
    });

    public final int programId;
    public final int positionHandle;
    public final int texCoordHandle;
    public final int mvpMatrixHandle;
    public final int texMatrixHandle;
    public final float[] mvpMatrix = new float[16];
    /**
     * The render loop does not read the SurfaceTexture's transform, so this holds the one a
     * virtual display's buffers take: t flipped to 1 - t (column-major).
     */
    public final float[] texMatrix = new float[] {
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, -1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 1.0F,
    };

    /**
     * Needs a current EGL context; binds textureId to unit 0, the unit sTexture reads.
     */
    public ShaderProgram(int textureId) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        this.programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.programId, vertexShader);
        GLES20.glAttachShader(this.programId, fragmentShader);
        GLES20.glLinkProgram(this.programId);
        int[] status = new int[1];
        GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // The info log is read before glDeleteProgram, which discards it.
            String info = GLES20.glGetProgramInfoLog(this.programId);
            GLES20.glDeleteProgram(this.programId);
            throw new RuntimeException("could not link program: " + info);
        }
        // Locations exist only after a successful link, so they are read here and not earlier.
        this.positionHandle = GLES20.glGetAttribLocation(this.programId, "aPosition");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
        this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
        this.texMatrixHandle = GLES20.glGetUniformLocation(this.programId, "uTexMatrix");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure the log is read before the shader is deleted. The message carries the numeric
        // GL shader type.
        if (compiled[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + info);
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct and in native order because GL reads this memory outside the Java heap. At 4
        // bytes per float, the 12 position values take 48 bytes and the 16 texture values take 64.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end. Rewinding to 0 lets GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}

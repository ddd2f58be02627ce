package hl.productor.aveditor.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an OES (camera/decoder) texture as a full quad with a caller's shaders. The vertex shader
 * gets attributes in_pos and in_tc and the uniform tex_mat; the fragment shader calls sample(tc),
 * which this drawer defines over the OES sampler.
 */
public class GlGenericDrawer {

    /** Hooks to set the caller's own uniforms. */
    public interface ShaderCallbacks {
        void onNewShader(GlShader shader);

        void onPrepareShader(GlShader shader, float[] texMatrix, int frameWidth, int frameHeight,
                             int viewportWidth, int viewportHeight);
    }

    private static final FloatBuffer FULL_RECTANGLE = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
    private static final FloatBuffer FULL_RECTANGLE_TEX = GlUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});

    private final String vertexShader;
    private final String fragmentShader;
    private final ShaderCallbacks shaderCallbacks;
    private GlShader shader;

    public GlGenericDrawer(String vertexShader, String fragmentShader, ShaderCallbacks shaderCallbacks) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.shaderCallbacks = shaderCallbacks;
    }

    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (shader == null) {
            String fragment = "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 tc;\n"
                    + "uniform samplerExternalOES tex;\n"
                    + "vec4 sample(vec2 p) { return texture2D(tex, p); }\n"
                    + fragmentShader;
            shader = new GlShader(vertexShader, fragment);
            shader.useProgram();
            GLES20.glUniform1i(shader.getUniformLocation("tex"), 0);
            shaderCallbacks.onNewShader(shader);
        }
        shader.useProgram();
        int posLocation = shader.getAttribLocation("in_pos");
        int tcLocation = shader.getAttribLocation("in_tc");
        GLES20.glEnableVertexAttribArray(posLocation);
        GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE);
        GLES20.glEnableVertexAttribArray(tcLocation);
        GLES20.glVertexAttribPointer(tcLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEX);
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("tex_mat"), 1, false, texMatrix, 0);
        shaderCallbacks.onPrepareShader(shader, texMatrix, frameWidth, frameHeight, viewportWidth, viewportHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glDisableVertexAttribArray(posLocation);
        GLES20.glDisableVertexAttribArray(tcLocation);
    }

    public void release() {
        if (shader != null) {
            shader.release();
            shader = null;
        }
    }
}

/*
 * Owns one external OES texture, created lazily on whatever EGL context is current when getTexName
 * is called. It records that context so the texture is deleted, and counted as available, only
 * while the same context is current. onTextureDetached marks the texture invalid without deleting
 * it, so the next getTexName call creates a fresh one.
 */
package hl.productor.aveditor.oldtimeline;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class AVSyncTextureHelper {

    private int texName = 0;
    private EGLContext attachContext = null;
    private boolean texValid = false;

    /**
     * Uses edge clamping and nearest filtering, and records the creating context for later
     * deletion and availability checks.
     */
    private void createTexture() {

        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        texName = tex[0];
        EGL10 egl = (EGL10) EGLContext.getEGL();
        attachContext = egl.eglGetCurrentContext();
        texValid = true;
    }

    /**
     * The GL delete runs only on the owning context. Otherwise the handle is just forgotten and
     * the fields are cleared in every case.
     */
    private void deleteTexture() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext currentContext = egl.eglGetCurrentContext();

        if (attachContext != EGL10.EGL_NO_CONTEXT &&
                attachContext != null &&
                (attachContext == currentContext || attachContext.equals(currentContext))){
            if (texName > 0 && texValid) {
                GLES20.glDeleteTextures(1, new int[]{texName}, 0);
            }
        }

        texName = 0;
        attachContext = null;
        texValid = false;

    }

    /**
     * Creates a texture when none exists or after a detach, so a detached texture gets a new name
     * without the old one being deleted.
     */
    public int getTexName() {
        if(texName == 0 || !texValid)
        {
            createTexture();

            Log.d("AVSync", this + " createTexture " + texName);
        }
        return texName;
    }

    public void releaseTexture() {

        deleteTexture();

        Log.d("AVSync", this + " releaseTexture " + texName);
    }

    /**
     * False when no valid texture exists, and also when a different context is current.
     */
    public boolean isTextureAvail(){
        if(!texValid || texName<=0 || attachContext==null || attachContext == EGL10.EGL_NO_CONTEXT){
            return false;
        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext currentContext = egl.eglGetCurrentContext();
        return attachContext == currentContext || attachContext.equals(currentContext);
    }

    public void onTextureDetached(){
        texValid = false;
    }


}

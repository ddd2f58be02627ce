/*
 * Static OpenGL ES helpers for error logging, direct float buffers, texture creation, rotation
 * arithmetic and a cached lookup of the device's GL ES version. The rotation helpers build on each
 * other: rotateNormal brings an angle into 0..359, multiples of 90 only swap width and height, and
 * any other angle is measured through an android Matrix bounding box. The GL calls act on whatever
 * context is current on the calling thread.
 */
package hl.productor.aveditor.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {

    /**
     * Default constructor, private to ensure no instances.
     */
    private GlUtil() {
    }

    /**
     * Checks for OpenGL errors, logs one if it has been raised.
     */
    public static void checkNoGLES2Error(String msg) {
        // Each glGetError call reports one pending error flag, so only that one is logged, and
        // nothing is thrown.
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Log.e("yzffmpeg", msg + ": GLES30 error: " + error);
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // Native byte order and a direct buffer let GL read the floats from native memory. The
        // position is reset after put so that reads start at the first coordinate.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        ((Buffer) fb).position(0);
        return fb;
    }

    static public class GlOutOfMemoryException extends  RuntimeException{

        public GlOutOfMemoryException(String msg){
            super(msg);
        }
    }

    public static int generateTexture(int target) {
        int[] textureArray = new int[1];
        GLES30.glGenTextures(1, textureArray, 0);
        int textureId = textureArray[0];
        // The new texture is still bound to target when this returns, so callers can upload to it
        // right away.
        GLES30.glBindTexture(target, textureId);
        GLES30.glTexParameterf(target, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(target, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GlUtil.checkNoGLES2Error("generateTexture");
        return textureId;
    }

    public static float toRadians(float angle)
    {
        return 3.1415927F * angle / 180.0F;
    }

    public static int rotateNormal(int rotation){
        // Adding 360000 keeps the operand positive for angles down to -360000 before the modulo,
        // so -90 becomes 359910 % 360 = 270.
        return (rotation + 360000) % 360;
    }

    public static boolean is90StepDegreeRotation(int normalRot){
        return normalRot % 90 == 0;
    }

    public static int normalWidth(int srcW,int srcH,int rotation){
        return rotation % 180 != 0 ? srcH : srcW;
    }

    public static int normalHeight(int srcW,int srcH,int rotation){
        return rotation % 180 != 0 ? srcW : srcH;
    }

    public static float normalWidth(float srcW,float srcH,int rotation){
        return rotation % 180 != 0 ? srcH : srcW;
    }

    public static float normalHeight(float srcW,float srcH,int rotation){
        return rotation % 180 != 0 ? srcW : srcH;
    }

    public static float[] rotatedSize(float width, float height,int rotation){
        float[] size = new float[2];

        // The swap tests use the raw rotation. For -90, -90 % 180 = -90 is still nonzero, so width
        // and height swap just as they do for 270.
        int normalRot = rotateNormal(rotation);
        if (is90StepDegreeRotation(normalRot)) {
            size[0] = normalWidth(width, height, rotation);
            size[1] = normalHeight(width, height, rotation);
            return size;
        }

        // Other angles rotate the rectangle about its centre and take its axis-aligned bounds, so
        // a 100x100 box at 45 degrees gives about 141.4 by 141.4. The translation does not change
        // the size.
        Matrix rotate = new Matrix();
        rotate.reset();
        RectF rect_equal_ratio = new RectF(0,0,width,height);
        rotate.postRotate(normalRot,rect_equal_ratio.centerX(),rect_equal_ratio.centerY());
        rotate.postTranslate(rect_equal_ratio.centerX(),rect_equal_ratio.centerY());
        rotate.mapRect(rect_equal_ratio);

        size[0] = rect_equal_ratio.width();
        size[1] = rect_equal_ratio.height();
        return size;
    }

    public enum GL_VERSION{
        GL_00000000,
        GL_00010001,
        GL_00020000,
        GL_00030000,
        GL_00030001,
        GL_00030002,
    }

    /**
     * GL_00000000 marks the version as not yet queried. With a null context the cached value,
     * possibly still that marker, is returned.
     */
    static GL_VERSION glVersion = GL_VERSION.GL_00000000;
    public static GL_VERSION getGLEsVersion(Context context){
        if(glVersion == GL_VERSION.GL_00000000 && context != null){
            ActivityManager activityManager =
                    (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

            // Any reqGlEsVersion not listed falls back to GL_00020000.
            switch (configurationInfo.reqGlEsVersion){
                case 65537:
                    glVersion = GL_VERSION.GL_00010001;
                    break;
                case 196608:
                    glVersion = GL_VERSION.GL_00030000;
                    break;
                case 196609:
                    glVersion = GL_VERSION.GL_00030001;
                    break;
                case 196610:
                    glVersion = GL_VERSION.GL_00030002;
                    break;
                default:
                    glVersion = GL_VERSION.GL_00020000;
                    break;
            }

            return glVersion;
        }else{
            return glVersion;
        }
    }

    public static boolean isSupportGLES30(Context context){
        GL_VERSION glVersion = GlUtil.getGLEsVersion(context);
        // Relies on the enum's declaration order, so the constants must stay sorted by version for
        // this comparison to hold.
        return (glVersion.ordinal() >= GL_VERSION.GL_00030000.ordinal());
    }

}

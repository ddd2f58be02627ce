/*
 * A GLSurfaceView that acts as its own renderer: on each frame it copies the attached AVPlayer's
 * latest video image into a texture and draws it with VideoStreamDrawer, turned by the player's
 * rotation. It uses GLES 3 when supported and GLES 2 otherwise. RenderFPSController paces drawing.
 * With no player set, it draws the texture with the identity matrix and no rotation.
 */
package hl.productor.aveditor.avplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import hl.productor.aveditor.oldtimeline.AVSyncTextureHelper;
import hl.productor.aveditor.opengl.GlUtil;
import hl.productor.aveditor.utils.RenderFPSController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    VideoStreamDrawer drawer;

    float[] video_matrix = new float[16];
    private AVSyncTextureHelper textureHelper;

    RenderFPSController fpsController = new RenderFPSController();
    private AVPlayer player;

    public GLSurfaceVideoView(Context context) {
        super(context);

        init();
    }

    public GLSurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // The client version has to be set before setRenderer; GLSurfaceView rejects it
        // afterwards.
        if (GlUtil.isSupportGLES30(getContext()))
            setEGLContextClientVersion(3);
        else
            setEGLContextClientVersion(2);
        setRenderer(this);
        drawer = new VideoStreamDrawer();
        textureHelper = new AVSyncTextureHelper();
        Matrix.setIdentityM(video_matrix, 0);
    }

    public void setPlayer(AVPlayer player) {
        this.player = player;
    }

    public void setFPS(int fps)
    {
        fpsController.setOutputFPS(fps);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    int width = 0;
    int height = 0;
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // The size is stored for render calls, and the drawer is released on every size change,
        // including the first.
        width = w;
        height = h;
        drawer.release();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // If the helper reports no usable texture, the old one is released and getTexName is
        // called before updateTexImage writes into it.
        if(!textureHelper.isTextureAvail())
        {
            textureHelper.releaseTexture();
            textureHelper.getTexName();
        }

        // Called before each frame is taken from the player, so frames are taken at the rate set
        // by setFPS.
        fpsController.sync();
        int rotate = 0;
        if (player != null) {
            player.getVideoSurface().updateTexImage(textureHelper, video_matrix);
            rotate = player.getRotate();
        }
        drawer.render(textureHelper.getTexName(), video_matrix, rotate, width, height);
    }
}

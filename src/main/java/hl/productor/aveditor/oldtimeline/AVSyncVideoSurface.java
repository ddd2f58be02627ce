/*
 * Gives each IjkMediaPlayer a reference-counted Surface backed by a SurfaceTexture it can decode
 * into, and lets the GL thread latch those frames into a helper's texture. retainSurface and
 * releaseSurface count users; when the count reaches zero the pair is either freed or parked per
 * player until releaseOldSurface. onFrameAvailable, on the listener's looper thread, sets the
 * pending and valid flags that updateTexImage consumes on the GL thread. All of this state is
 * guarded by one lock.
 */
package hl.productor.aveditor.oldtimeline;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import hl.productor.ijk.media.player.IjkMediaPlayer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AVSyncVideoSurface implements SurfaceTexture.OnFrameAvailableListener {

    private final AtomicInteger refCount = new AtomicInteger(0);
    private IjkMediaPlayer mIjkPlayer;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;

    AVSyncTextureHelper textureHelper;

    private Object lock = new Object();
    private volatile boolean hasPendingTexture = false;
    private volatile boolean hasValidTexture = false;

    /**
     * Surfaces parked by a non-immediate release, keyed by the player that owned them.
     */
    private HashMap<IjkMediaPlayer, Surface> mOldSurfaces = new HashMap<>();
    private HashMap<IjkMediaPlayer, SurfaceTexture> mOldSurfaceTextures = new HashMap<>();

    private Surface doCreateSurface_l(IjkMediaPlayer player) {
        // Same player with a live surface: the existing surface is returned as is.
        if (mSurface != null && mIjkPlayer == player)
            return mSurface;

        // A different player replaces the current pair right away, so the old player's surface is
        // freed rather than parked.
        doReleaseSurface_l(true);

        mIjkPlayer = player;
        mSurfaceTexture = new SurfaceTexture(0);
        // Detaching right after construction leaves the texture unbound, so attachToGLContext_l
        // can later bind it to the helper's own texture name on the GL thread.
        mSurfaceTexture.detachFromGLContext();
        mSurface = new Surface(mSurfaceTexture);
        mSurfaceTexture.setOnFrameAvailableListener(this);

        hasPendingTexture = false;
        hasValidTexture = false;
        return mSurface;
    }

    private void releaseSurfaceOld_l(IjkMediaPlayer player) {
        if(mOldSurfaces.containsKey(player)) {
            mOldSurfaces.remove(player).release();
        }

        if(mOldSurfaceTextures.containsKey(player)) {
            mOldSurfaceTextures.remove(player).release();
        }

        if(mIjkPlayer == player) {
            doReleaseSurface_l(true);
        }
    }

    private void doReleaseSurface_l(boolean immediate) {
        // keep the surface of the current player until releaseOldSurface is called for it
        if(!immediate && mIjkPlayer != null) {
            mOldSurfaces.put(mIjkPlayer, mSurface);
            mOldSurfaceTextures.put(mIjkPlayer, mSurfaceTexture);
            mSurface = null;
            mSurfaceTexture = null;
            mIjkPlayer = null;
        } else {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }

        // Dropping the helper forces the next updateTexImage to attach again.
        textureHelper = null;

        hasPendingTexture = false;
        hasValidTexture = false;
    }

    private Surface retainSurface_l(IjkMediaPlayer player) {
        Surface res = doCreateSurface_l(player);
        // The count rises on every call, including when the existing surface is reused.
        refCount.incrementAndGet();

        return res;
    }

    private void releaseSurface_l(boolean immediate) {
        int update_count = refCount.decrementAndGet();

        // Teardown happens only when the count reaches exactly zero, e.g. two retains and one
        // release leave the count at 1 and the surface alive.
        if (update_count == 0)
            doReleaseSurface_l(immediate);
    }

    /*Thread safe method*/
    public Surface retainSurface(IjkMediaPlayer player) {
        synchronized (lock) {
            return retainSurface_l(player);
        }
    }

    /*Thread safe method*/
    public void releaseSurface(boolean immediate) {
        synchronized (lock) {
            releaseSurface_l(immediate);
        }
    }

    public void releaseOldSurface(IjkMediaPlayer player) {
        synchronized (lock) {
            releaseSurfaceOld_l(player);
        }
    }

    // can only call in gles thread
    private boolean attachToGLContext_l(AVSyncTextureHelper helper,float[] matrix) {
        boolean needUpdate = false;
        // Reattaches when a different helper asks or when there is no texture; with the same
        // helper already attached nothing is rebound.
        if(helper != textureHelper || mSurfaceTexture == null) {
            if(mSurfaceTexture == null){
                textureHelper = null;
                return false;
            }

            // The previously attached helper is detached and told, so it stops treating its
            // texture as holding frames.
            if (textureHelper != null) {
                try {
                    mSurfaceTexture.detachFromGLContext();
                    textureHelper.onTextureDetached();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            textureHelper = null;
            try {
                mSurfaceTexture.attachToGLContext(helper.getTexName());
                textureHelper = helper;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // If a frame already arrived, it is latched at once so the new helper's texture is not
            // left empty until the next frame.
            needUpdate = hasValidTexture;
        }
        if(needUpdate){
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(matrix);
        }
        return true;
    }

    // can only call in gles thread
    // detach current SurfaceTexture from current GL context
    public void detachFromGLContext(AVSyncTextureHelper helper){
        synchronized (lock) {
            if(textureHelper == helper && helper.isTextureAvail() && mSurfaceTexture != null) {
                mSurfaceTexture.detachFromGLContext();
                helper.onTextureDetached();
            }
            textureHelper = null;
        }
    }
    // can only call in gles thread
    public boolean updateTexImage(AVSyncTextureHelper helper, float[] matrix) {
        synchronized (lock) {
            if (!attachToGLContext_l(helper, matrix))
                return false;

            // Returns true only when a frame arrived since the last latch; the matrix is refreshed
            // with it.
            if (hasPendingTexture) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(matrix);

                hasPendingTexture = false;
                return true;
            }
            return false;
        }
    }

    @Override
    // called in setOnFrameAvailableListener looper thread
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // Identity check makes callbacks from a replaced or parked texture leave the flags
            // untouched.
            if (surfaceTexture == mSurfaceTexture) {
                hasPendingTexture = true;
                hasValidTexture = true;
            }
        }
    }

    // called in gles thread
    public boolean isFramePending() {
        // Stays true after a frame is consumed, because hasValidTexture is cleared only when the
        // surface is recreated or released.
        return hasPendingTexture || hasValidTexture;
    }

    public boolean isAttachToGLContext(AVSyncTextureHelper helper){
        return helper == textureHelper;
    }
}

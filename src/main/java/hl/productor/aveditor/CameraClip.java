/*
 * A clip fed by a camera: it sets the capture size in native code and exposes the native
 * SurfaceTexture and Surface that receive frames.
 */
package hl.productor.aveditor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class CameraClip extends AimaVideoClip
{
	public CameraClip(long clipNdk)
	{
		super(clipNdk);
	}

	public void setCameraSize(int width, int height)
	{
		nSetCameraSize(getNdk(), width, height);
	}

	public SurfaceTexture getSurfaceTexture()
	{
		// The cast throws ClassCastException if native code returns an object of another type.
		return (SurfaceTexture) nGetSurfaceTexture(getNdk());
	}

    public Surface getSurface()
    {
        return (Surface)nGetSurface(getNdk());
    }

    private native void nSetCameraSize(long ndk, int width, int height);
	private native Object nGetSurfaceTexture(long ndk);
    private native Object nGetSurface(long ndk);
}

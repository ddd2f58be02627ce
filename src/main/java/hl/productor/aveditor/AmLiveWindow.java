/*
 * A SurfaceView whose surface is handed to a native rendering object. Both constructors call init,
 * which registers for SurfaceHolder callbacks, loads the native library and creates the native
 * object with the class-wide flags. Surface changes forward the Surface and its size, destruction
 * tells native code the surface is gone, and release and finalize free native resources.
 */
package hl.productor.aveditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AmLiveWindow extends SurfaceView implements SurfaceHolder.Callback {
	public static final int LIVEWINDOW_FLAG_SURFACE_TEXTURE = 0x0000001;
    /**
     * Read only in init, so setLiveWindowFlags affects windows created after the call, not
     * existing ones.
     */
    protected static int liveWindowFlags = LIVEWINDOW_FLAG_SURFACE_TEXTURE;
    public static void setLiveWindowFlags(int flags){
        liveWindowFlags = flags;
    }

    private long amndk = 0;

    protected long getNdk(){return amndk;}
    protected void setNdk(long ndk){amndk = ndk;}
    
    private void init(){
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The library has to be loaded before nCreate, a native method, is first called.
        AVEditorEnvironment.loadLibOnce();
        setNdk(nCreate(liveWindowFlags));
    }
    
    public void release(){ nRelease(getNdk()); }

    @Override
    protected void finalize() throws Throwable
    {
		// The finally block makes super.finalize run even if the native call throws.
		try {
			nFinalize(getNdk());
			setNdk(0);
		} finally {
            super.finalize();
		}
    }

	public AmLiveWindow(Context context) {
		super(context);
		init();
	}
	
	public AmLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface is passed on every change rather than in surfaceCreated, so native code
        // receives it together with a known width and height.
        nSurfaceCreated(getNdk(), holder.getSurface());
		nSizeChanged(getNdk(),width,height);
        Log.i(AmObject.TAG, String.format("surfaceChanged format=%d, width=%d, height=%d\n",format,width,height));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        nSurfaceDestroyed(getNdk());
        Log.i(AmObject.TAG, "surfaceDestroyed");
	}

    private native long nCreate(int flags);
    private native void nFinalize(long ndk);
    private native long nRelease(long ndk);
    private native void nSurfaceCreated(long ndk, Surface surface);
    private native void nSizeChanged(long ndk,int width,int height);
    private native void nSurfaceDestroyed(long ndk);
}

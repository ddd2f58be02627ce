/*
 * Forwards SurfaceTexture frame-available callbacks to a native handle and delivers them on one
 * shared message thread. The thread is reference counted across instances: the constructor obtains
 * it, detachListener releases it once, and the last release quits it. Finalization detaches first
 * and then frees the native handle.
 */
package hl.productor.aveditor;

import android.graphics.SurfaceTexture;

import hl.productor.aveditor.utils.WorkHandlerThread;

public class SurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {

    private SurfaceTexture surfaceTexture;
    private long ndk;
    private WorkHandlerThread workHandlerThread;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        nativeOnFrameAvailable(ndk);
    }

    private native void nativeOnFrameAvailable(long ndk);

    private native void nativeRelease(long ndk);

    public synchronized static WorkHandlerThread obtainMsgReceiverThread(){
        if (s_receiverThrad==null){
            s_receiverThrad = new WorkHandlerThread("msgrecv");
        }
        // The count goes up on every obtain, including the one that creates the thread.
        s_receiver_count++;
        return s_receiverThrad;
    }
    public synchronized static void releaseReceiverThread(){
        s_receiver_count--;
        // Only the release that brings the count to 0 quits and drops the thread, so a later
        // obtain starts a new one.
        if (s_receiver_count==0 && s_receiverThrad!=null){
            s_receiverThrad.quitThread();
            s_receiverThrad = null;
        }
    }

    private static WorkHandlerThread s_receiverThrad = null;

    private static volatile int s_receiver_count = 0;

    SurfaceTextureListener(SurfaceTexture surfaceTexture, long ndk) {
        this.surfaceTexture = surfaceTexture;
        this.ndk = ndk;
        workHandlerThread = obtainMsgReceiverThread();
        this.surfaceTexture.setOnFrameAvailableListener(this,workHandlerThread.getWorkHandler());
    }

    void detachListener() {
        surfaceTexture.setOnFrameAvailableListener(null);
        // Nulling the field stops a second detach, such as the one in finalize, from lowering the
        // count again.
        if (workHandlerThread!=null) {
            releaseReceiverThread();
            workHandlerThread = null;
        }
    }

    protected void finalize() throws Throwable {
        detachListener();
        if (ndk != 0) {
            nativeRelease(ndk);
        }
        super.finalize();
    }

}

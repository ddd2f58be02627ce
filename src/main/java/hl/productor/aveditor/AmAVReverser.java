/*
 * Runs a native reverse job described by an AmJobDesc and relays its progress, messages and
 * completion to a listener. The constructor gives native code a weak reference to this object,
 * which AmEventReporter's static dispatchers unwrap to call onAmEvent and onAmTwoArgEvent. Each
 * callback is posted to a main-looper Handler, so listener methods always run on the main thread.
 * Set the listener, then call startRev; error and job-end events stop the job before the listener
 * hears of them.
 */
package hl.productor.aveditor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class AmAVReverser extends AmObject implements AmEventReporter.Callback {

    private AmReverserListener reverserListener = null;
    /**
     * Bound to the main looper, so listener calls land on the UI thread whatever thread native
     * code reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AmAVReverser(AmJobDesc jobDesc){
        super(0);
        // The weak reference keeps native code from making this object reachable; events that
        // arrive after it is collected are dropped by AmEventReporter.
        setNdk(nCreate(new WeakReference<AmAVReverser>(this),jobDesc));
    }

    @Override
    public void onAmEvent(final String property, final String value) {
        if(TextUtils.equals("error",property)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stopping comes before the listener call, so the job is already halted when
                    // onRevEvent(true, ...) runs.
                    stopRev();
                    if(reverserListener != null){
                        reverserListener.onRevEvent(true,value);
                    }
                }
            });
        }else if(TextUtils.equals("notify",property)) {
            // A notify value of "jobEnd" ends the job; any other notify value is forwarded as a
            // non-error message.
            if(TextUtils.equals("jobEnd",value)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRev();
                        if(reverserListener != null){
                            reverserListener.onRevEnd();
                        }
                    }
                });
            }else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(reverserListener != null){
                            reverserListener.onRevEvent(false,value);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAmTwoArgEvent(final int type, final long arg1, final long arg2) {
        // The type argument is not examined: every two-argument event is passed on as progress
        // (arg1) and duration (arg2).
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(reverserListener != null){
                    reverserListener.onRevProgress(arg1,arg2);
                }
            }
        });
    }

    public void setRevListener(AmReverserListener l) {
        reverserListener = l;
    }

    public interface AmReverserListener
    {
        void onRevProgress(long progress, long duration);
        void onRevEvent(boolean isErr,String errMsg);
        void onRevEnd();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native object, then zeroes the handle so later getNdk calls return 0.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public boolean startRev(){
        // Drops callbacks still queued from an earlier run, so stale progress or end events are
        // not delivered after a restart.
        handler.removeCallbacksAndMessages(null);
        return nStartRev(getNdk());
    }

    public void stopRev(){
        nStopRev(getNdk());
    }

    private native long nCreate(Object weakListener,Object jobDesc);
    private native void nFinalize(long ndk);
    private native boolean nStartRev(long ndk);
    private native void  nStopRev(long ndk);
}

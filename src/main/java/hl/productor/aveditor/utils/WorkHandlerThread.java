/*
 * Wraps one HandlerThread and its Handler so tasks can be posted, run or awaited on a dedicated
 * worker. Once the worker is no longer alive, calls fall back to the calling thread or the main
 * looper. An optional KeepAliver keeps a self-reposting message pending on the worker. quitThread
 * or finalize stops the worker, after which the fallbacks apply.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Callable;

public class WorkHandlerThread {
    static final String TAG = "workHThread";
    private HandlerThread workThread;
    ////异步处理线程句柄
    private Handler workHandler;
    private Handler mainHandler;
    ////线程名序号
    static int s_index = 1;

    /**
     * Keep-alive on, with a 5000 ms period.
     */
    public WorkHandlerThread(String threadname) {
        this(threadname, true, 5000);
    }


    public WorkHandlerThread(String threadname, boolean needkeepAlive, int periodMs) {
        if(TextUtils.isEmpty(threadname)) {
            threadname = "SyncThread";
        }
        synchronized (WorkHandlerThread.class) {
            //实例化异步处理线程和句柄
            workThread = new HandlerThread(threadname + s_index,  Process.THREAD_PRIORITY_URGENT_AUDIO);
            workThread.start();
            // HandlerThread.getLooper waits until the started thread has its looper ready, so the
            // handler is bound before the constructor returns.
            workHandler = new Handler(workThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            s_index++;
            if(needkeepAlive) {
                this.keepAliver = new KeepAliver(workHandler, periodMs);
            }
        }
    }

    /**
     * Reposts itself every periodMs on the worker, so a delayed message always stays queued; a
     * null handler makes it inert.
     */
    static class KeepAliver implements Runnable {
        private Handler handler = null;
        private int periodMs = 1000 * 5;

        public KeepAliver(Handler handler,int period) {
            this.handler = handler;
            this.periodMs = period;
            if(handler != null) {
                handler.postDelayed(this,period);
            }
        }

        @Override
        public void run() {
            if(handler != null) {
                handler.postDelayed(this,this.periodMs);
            }
        }
    }

    private KeepAliver keepAliver = null;

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Looper getWorkLooper() {
        //注意:使用workHandler的post方法发送消息
        if (workThread.isAlive()) {
            return workThread.getLooper();
        } else {
            return Looper.getMainLooper();
        }
    }

    /**
     * Falls back to the main handler when the worker is dead, so the task still runs after the
     * delay.
     */
    public void postDelayed(Runnable r, long delayMillis) {
        try {
            if (workThread.isAlive()) {
                workHandler.postDelayed(r, delayMillis);
            }else{
                mainHandler.postDelayed(r,delayMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * When the worker is dead the task runs at once on the calling thread.
     */
    public void post(Runnable r) {
        try {
            if (workThread.isAlive()) {
                workHandler.post(r);
            }else{
                r.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Only clears the worker queue; tasks that postDelayed sent to the main handler stay queued.
     */
    public void removeCallbacks(Runnable r){
        workHandler.removeCallbacks(r);
    }

    //非阻塞任务调用
    public void runOnWorkThread(Runnable runnable) {
        try {
            // Runs inline when already on the worker, avoiding a hop that would only queue behind
            // itself, and also when the worker is dead.
            if (Thread.currentThread() == getWorkLooper().getThread() || !workThread.isAlive()) {
                // If we are on the worker thread, we can just execute directly
                // If the worker thread doesn't exist, main thread is used and any
                // operation is allowed from there.
                runnable.run();
            } else {
                workHandler.post(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    //阻塞任务调用
    public void invokeAtFrontUninterruptibly(final Runnable runner) {
        try {
            if (workThread.isAlive()) {
                // When the worker is dead the runner simply runs inline on the caller.
                ThreadUtils.invokeAtFrontUninterruptibly(workHandler, runner);
            } else {
                runner.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * Returns the callable's result, or null if it throws or the invocation fails; failures are
     * logged, not rethrown.
     */
    public <V> V invokeAtFrontUninterruptibly(final Callable<V> callable) {
        try {
            if (workThread.isAlive()) {
                return ThreadUtils.invokeAtFrontUninterruptibly(workHandler, callable);
            } else {
                return callable.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Quitting the looper drops pending messages, including the keep-alive; later calls take the
     * dead-thread fallbacks.
     */
    public void quitThread() {
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
        }
    }

    @Override
    protected void finalize() {
        Log.d("AVSync",this + "finalize");
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
            workThread = null;
        }
    }
}

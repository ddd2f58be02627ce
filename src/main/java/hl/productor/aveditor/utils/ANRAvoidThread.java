/*
 * Runs callables on a dedicated HandlerThread while the caller waits at most a given time, getting
 * null instead of blocking longer. pendingTasks, taskRunning and lastTaskBeginMs change around
 * each task so that a pool can judge load through getPendingTask, getRunningTime and isFree. A
 * shared AtomicBoolean decides whether the caller or the worker settles a call first. A result
 * that arrives after the caller has given up is closed if it is Closeable.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ANRAvoidThread {

    /**
     * Numbers the thread names; it is incremented under the class lock so that concurrent
     * constructors get distinct indexes.
     */
    static private int s_index = 1;

    private HandlerThread workThread;
    private Handler workHandler;
    private volatile boolean taskRunning = false;
    private volatile long lastTaskBeginMs = 0;
    private final AtomicInteger pendingTasks = new AtomicInteger(0);

    public ANRAvoidThread(){
        synchronized (ANRAvoidThread.class){
            //利用android系统线程管理，创建后台操作线程
            workThread = new HandlerThread("ANRAvoidThread"+s_index, Process.THREAD_PRIORITY_URGENT_AUDIO);
            workThread.start();
            //通过Handler向工作线程投递任务
            workHandler = new Handler(workThread.getLooper());
            ++s_index;
        }
    }

    public boolean isDeath(){
        //判断线程死没死
        return !workThread.isAlive();
    }

    public long getRunningTime(){
        //运行时间=当前时间-任务开始的时间
        return taskRunning ? System.currentTimeMillis() - lastTaskBeginMs : 0;
    }

    public int getPendingTask(){
        return pendingTasks.get();
    }

    public boolean isFree(){
        return !taskRunning && getPendingTask() == 0;
    }

    //在工作线程执行任务，最多等待timeOutMs
    public <V> V invokeAtFrontUninterruptibly(final Callable<V> callable, long timeOutMs){

        //如果ANRAvoidThread的线程就是当前线程，执行Callable里面的call
        if(workHandler.getLooper().getThread() == Thread.currentThread()){
            try {
                return callable.call();
            } catch (Exception e) {
                return null;
            }
        }

        //判断线程死没死，死了返回null
        if(isDeath())
            return null;

        final class Result{
            public V value;
        }

        final class CaughtException{
            Exception e;
        }

        final Result result = new Result();
        final CaughtException caughtException = new CaughtException();
        //采用同步计数器控制，是否执行完毕
        final CountDownLatch barrier = new CountDownLatch(1);
        final AtomicBoolean settled = new AtomicBoolean(false);
        //增加等候的任务个数
        pendingTasks.incrementAndGet();


        workHandler.post(new Runnable() {
            @Override
            public void run() {
                //更新等候的任务数
                pendingTasks.decrementAndGet();
                //最后任务开始的时间
                lastTaskBeginMs = System.currentTimeMillis();
                //正在执行任务
                taskRunning = true;
                try {
                    result.value = callable.call();
                } catch (Exception e) {
                    caughtException.e = e;
                }
                // Losing this exchange means the caller already timed out and returned null, so no
                // one will receive the value and it is closed instead.
                if (!settled.compareAndSet(false, true)) {
                    closeAbandoned(result.value);
                }

                //计算器变化，减一
                barrier.countDown();
                //不在执行任务
                taskRunning = false;
            }
        });

        //如果未完成，阻塞调用当前线程，完成或超时后返回
        ThreadUtils.awaitUninterruptibly(barrier, timeOutMs);
        // Winning here means the worker did not finish within timeOutMs; its later result is then
        // handled by the worker branch above.
        if (settled.compareAndSet(false, true)) {
            return null;
        }

        if (caughtException.e != null) {
            RuntimeException runtimeException = new RuntimeException(caughtException.e);
            runtimeException.setStackTrace(ThreadUtils.concatStackTraces(caughtException.e.getStackTrace(), runtimeException.getStackTrace()));
            // A task that threw gives the caller null.
            result.value = null;
        }

        return result.value;
    }

    private static void closeAbandoned(Object value){
        if (value instanceof Closeable) {
            try {
                ((Closeable) value).close();
            } catch (Exception ignored) {
            }
        }
    }

    //停止工作线程
    public void quitThread(){
        if(workThread != null && workThread.isAlive()){
            // Quitting the looper drops messages not yet delivered, so callers still waiting on
            // them get null once their timeout ends.
            workThread.quit();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        //停止工作线程
        if(workThread != null && workThread.isAlive()){
            workThread.quit();
            workThread = null;
        }
    }
}

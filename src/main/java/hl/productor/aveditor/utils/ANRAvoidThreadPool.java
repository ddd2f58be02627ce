/*
 * Keeps a growing set of ANRAvoidThread workers behind a lazily created singleton and routes each
 * call to the least loaded one, so a slow task does not hold up later calls. getANRAvoidThread
 * picks or creates a worker under locker. A checker posted on the main looper every
 * MAX_QUIT_RUNNING_COST ms prunes dead or long-running workers once there are more than three.
 * Callers get the worker's result, or null after their timeout.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ANRAvoidThreadPool {

    static private String TAG = "anr_avoid";
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built pool; the second
     * check inside the lock stops two threads from creating two pools.
     */
    private static volatile ANRAvoidThreadPool s_pool = null;
    // mark ANR
    private static int MAX_QUIT_RUNNING_COST = 10000;
    public static ANRAvoidThreadPool getInstance(){
        if(s_pool != null){
            return s_pool;
        }
        synchronized (ANRAvoidThreadPool.class){
            if(s_pool == null)
                s_pool = new ANRAvoidThreadPool();
        }
        return s_pool;
    }

    private ArrayList<ANRAvoidThread> threads = new ArrayList<>();
    private Object locker = new Object();
    private Handler mainHandler = null;

    public ANRAvoidThreadPool(){
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts the periodic pruning; each run of thread_checker schedules the next one.
        mainHandler.postDelayed(thread_checker,MAX_QUIT_RUNNING_COST);
    }

    public <V> V invokeAtFrontUninterruptibly(final Callable<V> callable,long timeOutMs){
        ANRAvoidThread thread = getANRAvoidThread();
        if(thread != null)
            return thread.invokeAtFrontUninterruptibly(callable,timeOutMs);
        return null;
    }

    private ANRAvoidThread getANRAvoidThread(){
        synchronized (locker){
            //找到空闲的或者负载最小的线程
            ANRAvoidThread min_time_thread = null;
            long current_pending_task = 0;
            long current_running_cost = 0;
            // Dead workers are skipped here but left in the list; only releaseANRThread removes
            // them.
            for(ANRAvoidThread thread : threads){
                if(thread.isDeath()){
                    continue;
                }
                //判断有没有空闲线程
                if(thread.isFree()){
                    min_time_thread = thread;
                    current_pending_task = 0;
                    current_running_cost = 0;
                    break;
                }
                //找到最小线程
                if(min_time_thread == null){
                    min_time_thread = thread;
                    //等候的任务数
                    current_pending_task = min_time_thread.getPendingTask();
                    //运行时间
                    current_running_cost = min_time_thread.getRunningTime();
                    continue;
                }
                long pending_task = thread.getPendingTask();
                long running_cost = thread.getRunningTime();
                // Load is scored as pending tasks times 10 plus the running task's elapsed ms. For
                // example, 2 pending with 300 ms running scores 320 and beats 0 pending with 500
                // ms. On equal scores the earlier worker is kept.
                if(pending_task * 10 + running_cost < current_pending_task * 10 + current_running_cost){
                    min_time_thread = thread;
                    current_pending_task = pending_task;
                    current_running_cost = running_cost;
                }
            }

            //没有可用线程、运行时间超过5秒，或者等候任务超过5个且线程数少于3个
            if(min_time_thread == null || current_running_cost > 5000 || (current_pending_task > 5 && threads.size() < 3)){
                //新建一个线程
                min_time_thread = new ANRAvoidThread();
                threads.add(min_time_thread);
                Log.d(TAG, "create anr avoid thread, total " + threads.size() + " threads");
            }

            return min_time_thread;
        }
    }

    public void releaseANRThread(){
        ArrayList<ANRAvoidThread> anrthreads = null;
        synchronized (locker){
            //线程数目太少
            if(threads.size() <= 3)
                return;
            //优化线程数目
            for(ANRAvoidThread thread : threads){
                long running_cost = thread.getRunningTime();
                //线程死了，或者运行时间到了
                if(thread.isDeath() || running_cost > MAX_QUIT_RUNNING_COST){
                    if(anrthreads == null)
                        anrthreads = new ArrayList<>();
                    anrthreads.add(thread);
                }
            }

            if(anrthreads != null){
                for(ANRAvoidThread anr : anrthreads){
                    threads.remove(anr);
                }
            }
        }

        //退出线程和资源
        if(anrthreads != null){
            Log.d(TAG, "quit " + anrthreads.size() + " anr threads");
            for(ANRAvoidThread anr : anrthreads){
                anr.quitThread();
            }
            anrthreads.clear();
        }
    }

    private Runnable thread_checker = new Runnable() {
        @Override
        public void run() {
            //定时释放线程
            releaseANRThread();
            //利用主线程进行管理
            if(mainHandler != null){
                mainHandler.postDelayed(thread_checker,MAX_QUIT_RUNNING_COST);
            }
        }
    };

}

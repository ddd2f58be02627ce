/*
 * Owns one ExecutorService, built in init from a pool-type code, and passes each task to
 * EnDelayTaskDispatcher together with a delay and that executor. Unrecognised codes fall back to a
 * single-thread executor.
 */
package com.obsavel.libgeneral.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EnThread(poolType: Int) {
    private var executorService: ExecutorService? = null

    /**
     * 开启任务
     *
     * @param runnable
     */
    fun executor(runnable: Runnable) {
        // Every init branch assigns the executor, so this check only satisfies the nullable type.
        if (executorService != null) {
            // A zero delay asks the dispatcher to run the task without waiting.
            EnDelayTaskDispatcher.get().postDelay(0, executorService!!, runnable)
        }
    }


    fun executor(runnable: Runnable, delayMillis: Long) {
        if (executorService != null) {
            EnDelayTaskDispatcher.get().postDelay(delayMillis, executorService!!, runnable)
        }
    }

    init {
        when (poolType) {
            EnToolThread.THREAD_TYPE_CACHED -> executorService = Executors.newCachedThreadPool()
            // The thread count is availableProcessors times MAX_THREAD_COUNT_PRE_PROCESS. With the
            // constant at 1 on an 8-core device, this gives 8 threads.
            EnToolThread.THREAD_TYPE_FIXED -> executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors() * EnToolThread.MAX_THREAD_COUNT_PRE_PROCESS)
            EnToolThread.THREAD_TYPE_SCHEDULED -> executorService = Executors.newScheduledThreadPool(Runtime.getRuntime()
                .availableProcessors() * EnToolThread.MAX_THREAD_COUNT_PRE_PROCESS)
            EnToolThread.THREAD_TYPE_SINGE -> executorService = Executors.newSingleThreadExecutor()
            EnToolThread.THREAD_TYPE_SINGE_SCHEDULED -> executorService = Executors.newSingleThreadScheduledExecutor()
            else -> executorService = Executors.newSingleThreadExecutor()
        }
    }
}

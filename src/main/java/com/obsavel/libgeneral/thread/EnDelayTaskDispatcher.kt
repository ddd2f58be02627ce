package com.obsavel.libgeneral.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class EnDelayTaskDispatcher private constructor() {

    private val dispatcher: ScheduledExecutorService =
        Executors.newScheduledThreadPool(1) { runnable ->
            val thread = Thread(runnable)
            thread
        }

    /**
     * Runs [task] on [pool] right away when [delay] is zero, otherwise hands it
     * to [pool] once [delay] milliseconds have passed.
     */
    fun postDelay(delay: Long, pool: ExecutorService, task: Runnable?) {
        // Negative delays go to schedule, which runs them at once.
        if (delay == 0L) {
            pool.execute(task)
        } else {
            // The single scheduler thread only waits out the delay; the task itself runs on pool,
            // so a slow task never holds up other pending posts.
            dispatcher.schedule({ pool.execute(task) }, delay, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        private val instance = EnDelayTaskDispatcher()
        fun get(): EnDelayTaskDispatcher = instance
    }
}

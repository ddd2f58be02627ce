package com.obsavel.libgeneral.thread

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory

/**
 * 统一线程任务管理
 */
object EnToolThread : EnBaseLogSwitch() {
    //线程池中线程数量
    const val MAX_THREAD_COUNT_PRE_PROCESS = 1
    const val THREAD_TYPE_CACHED = 1
    const val THREAD_TYPE_FIXED = 2
    const val THREAD_TYPE_SCHEDULED = 3
    const val THREAD_TYPE_SINGE = 4
    const val THREAD_TYPE_SINGE_SCHEDULED = 5

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_THREAD
    }

    /**
     * EnThread线程池管理 <String, EnThread>; a pool's threads outlive its callers, so the pool is kept
     * and handed out again.
     */
    private val enThreadHashMap = HashMap<String, EnThread>()

    @Synchronized
    fun getEnThread(poolType: Int): EnThread {
        // The key is the pool type plus "_", e.g. 2 becomes "2_".
        val key = poolType.toString() + "_"
        if (enThreadHashMap.containsKey(key)) {
            return enThreadHashMap[key]!!
        }
        val threadPool = EnThread(poolType)
        enThreadHashMap[key] = threadPool
        return threadPool
    }
}

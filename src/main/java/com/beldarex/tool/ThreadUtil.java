package com.beldarex.tool;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pools of the beldarex code, one per type, and the main-thread check.
 */
public class ThreadUtil {
    /** One thread: tasks run one after another, in order. */
    public static final int TYPE_SINGLE = 1;
    /** A small fixed pool. */
    public static final int TYPE_SMALL = 2;
    /** A pool of one thread per processor. */
    public static final int TYPE_LARGE = 4;

    private static final Map<Integer, ExecutorService> POOLS = new HashMap<>();

    /**
     * @param type {@link #TYPE_SINGLE}, {@link #TYPE_SMALL} or {@link #TYPE_LARGE}; any other value
     *             gets a single-thread pool of its own
     * @return the pool of that type, created on first use
     */
    public static synchronized ExecutorService getThreadPool(int type) {
        ExecutorService pool = POOLS.get(type);
        if (pool == null || pool.isShutdown()) {
            switch (type) {
                case TYPE_SMALL:
                    pool = Executors.newFixedThreadPool(3);
                    break;
                case TYPE_LARGE:
                    pool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                    break;
                default:
                    pool = Executors.newSingleThreadExecutor();
                    break;
            }
            POOLS.put(type, pool);
        }
        return pool;
    }

    /**
     * @return true on the main (UI) thread
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

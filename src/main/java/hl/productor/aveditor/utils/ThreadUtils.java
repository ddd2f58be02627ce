package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Thread helpers of the engine: main-thread test, waits that ignore interrupts, and blocking
 * calls run at the front of a Handler's queue.
 */
public class ThreadUtils {

    /** Marks an object that is meant to be used from one thread. */
    public static class ThreadChecker {
        public ThreadChecker() {
        }
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Waits for the latch up to timeoutMs, carrying on through interrupts (the interrupt flag is
     * set again afterwards). Returns true when the latch reached zero in time.
     */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        final long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        boolean interrupted = false;
        boolean done = false;
        try {
            while (true) {
                long left = deadline - System.nanoTime();
                try {
                    done = latch.await(Math.max(0, left), TimeUnit.NANOSECONDS);
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return done;
    }

    /** The first trace followed by the second. */
    public static StackTraceElement[] concatStackTraces(StackTraceElement[] inner, StackTraceElement[] outer) {
        StackTraceElement[] all = new StackTraceElement[inner.length + outer.length];
        System.arraycopy(inner, 0, all, 0, inner.length);
        System.arraycopy(outer, 0, all, inner.length, outer.length);
        return all;
    }

    /** Runs the runnable at the front of the handler's queue and blocks until it has run. */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runner) {
        invokeAtFrontUninterruptibly(handler, new Callable<Void>() {
            @Override
            public Void call() {
                runner.run();
                return null;
            }
        });
    }

    /**
     * Runs the callable at the front of the handler's queue (directly when already on its thread),
     * blocks until done and returns its result; an exception it threw is rethrown here.
     */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, final Callable<V> callable) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final CountDownLatch barrier = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    error[0] = e;
                }
                barrier.countDown();
            }
        });
        awaitUninterruptibly(barrier, Long.MAX_VALUE / 2_000_000L);
        if (error[0] != null) {
            RuntimeException runtimeException = new RuntimeException(error[0]);
            runtimeException.setStackTrace(concatStackTraces(error[0].getStackTrace(), runtimeException.getStackTrace()));
            throw runtimeException;
        }
        @SuppressWarnings("unchecked")
        V value = (V) result[0];
        return value;
    }
}

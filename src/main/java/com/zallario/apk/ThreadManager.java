/*
 * Hands out three process-wide ThreadPoolProxy instances of 3, 5 and 2 threads, each created on
 * first request under its own lock. A proxy builds its ThreadPoolExecutor only on the first
 * execute, and builds a new one if the old one was shut down, so stop followed by execute gives a
 * fresh pool. Tasks wait in an unbounded queue and the core size equals the maximum, so each pool
 * stays at its fixed size and queued tasks simply wait.
 */
package com.zallario.apk;

import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private static ThreadPoolProxy mLongPool;
    private static final Object mLongLock = new Object();
    private static ThreadPoolProxy mShortPool = null;
    private static final Object mShortLock = new Object();
    private static final Object mSingleLock = new Object();
    private static ThreadPoolProxy mPagePool = null;
    private static final Object mPageLock = new Object();

    //长耗时线程池
    private static int mLongThreadSize = 3;

    //短耗时异步线程池
    private static int mShortThreadSize = 5;

    //分页线程池
    private static int mPageThreadSize = 2;

    //执行耗时操作的线程
    public static ThreadPoolProxy getLongPool() {
        synchronized (mLongLock) {
            if (mLongPool == null) {
                // The keep-alive of 5 is taken as milliseconds in execute and only affects threads
                // above the core size, of which there are none here.
                mLongPool = new ThreadPoolProxy(mLongThreadSize, mLongThreadSize, 5L);
            }
            return mLongPool;
        }
    }

    //执行短耗时异步操作的线程
    public static ThreadPoolProxy getShortPool() {
        synchronized (mShortLock) {
            if (mShortPool == null) {
                mShortPool = new ThreadPoolProxy(mShortThreadSize, mShortThreadSize, 5L);
            }
            return mShortPool;
        }
    }

    //分页线程池
    public static ThreadPoolProxy getPagePool() {
        synchronized (mPageLock) {
            if (mPagePool == null) {
                mPagePool = new ThreadPoolProxy(mPageThreadSize, mPageThreadSize, 5L);
            }
        }
        return mPagePool;
    }

    public static class ThreadPoolProxy {

        private ThreadPoolExecutor mPool;

        private int mCorePoolSize;

        private int mMaximumPoolSize;

        private long mKeepAliveTime;

        /**
         * Only stores the settings; the executor is built lazily by execute.
         */
        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.mCorePoolSize = corePoolSize;
            this.mMaximumPoolSize = maximumPoolSize;
            this.mKeepAliveTime = keepAliveTime;
        }

        public void clearTask() {
            try {
                // Before the first execute mPool is null; the exception is swallowed, so the call
                // then does nothing.
                mPool.getQueue().clear();
            } catch (Throwable t) {

            }
        }

        /**
         * Synchronized on the proxy, so concurrent first calls build one executor; a null task is
         * ignored.
         */
        public synchronized void execute(Runnable r) {
            if (r == null) {
                return;
            }

            if (mPool == null || mPool.isShutdown()) {
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                try {
                    mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS, queue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                } catch (OutOfMemoryError e) {
                    // If building the executor runs out of memory, the code requests a GC and
                    // waits 100 ms, then retries once; a second failure propagates to the caller.
                    System.gc();
                    //等待100ms让GC回收, 然后重新创建线程池
                    SystemClock.sleep(100);
                    mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS, queue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                }
            }

            try {
                // Any exception from submitting is swallowed, so a task that cannot be accepted is
                // dropped without notice.
                mPool.execute(r);
            } catch (Throwable t) {

            }
        }

        public synchronized void cancel(Runnable r) {
            if (mPool != null) {
                // Acts on a running pool, or on one that is shutting down but has not terminated.
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    // Removes the task only if it is still queued; a task already running is not
                    // affected.
                    mPool.getQueue().remove(r);
                }
            }
        }

        public synchronized boolean contains(Runnable r) {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    return mPool.getQueue().contains(r);
                }
            }
            return false;
        }

        public synchronized void stop() {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    // Interrupts running tasks and discards queued ones; the next execute builds a
                    // new executor.
                    mPool.shutdownNow();
                }
            }
        }

    }

}

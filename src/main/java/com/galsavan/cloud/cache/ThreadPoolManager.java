/*
 * Hands out three lazily created thread pools from one process-wide instance, sized from the CPU
 * count that DeviceInfo reports. Each pool's core size equals its max size and its queue is
 * unbounded, so it never grows past its core threads and extra tasks wait in the queue. The
 * instance and every pool are created under the same class lock. shutdownAllPools stops each pool
 * created so far.
 */
package com.galsavan.cloud.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private ThreadPoolExecutor networkPool;
    private ThreadPoolExecutor diskPool;
    private ThreadPoolExecutor decodePool;
    static final int cpuCount;
    static final int corePoolSize;
    static final int maxPoolSize;
    static final int lightCorePoolSize;
    static final int lightMaxPoolSize;
    static final int heavyCorePoolSize;
    static final int heavyMaxPoolSize;
    private static volatile ThreadPoolManager instance;

    static {
        // Fewer than 4 CPUs gives 4 network, 2 disk and 2 decode threads; 4 or more gives 6, 3 and
        // 3.
        cpuCount = DeviceInfo.getInstance().cpuCount;
        corePoolSize = cpuCount < 4?4:6;
        maxPoolSize = corePoolSize;
        lightCorePoolSize = cpuCount < 4?2:3;
        lightMaxPoolSize = lightCorePoolSize;
        heavyCorePoolSize = cpuCount >= 4?3:2;
        heavyMaxPoolSize = heavyCorePoolSize;
    }

    public ThreadPoolExecutor getNetworkExecutor() {
        if(this.networkPool == null) {
            synchronized(ThreadPoolManager.class) {
                if(this.networkPool == null) {
                    // The 0 keep-alive has no effect here, since core threads do not time out by
                    // default and the pool never has extra threads.
                    this.networkPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.MICROSECONDS, new LinkedBlockingQueue());
                }
            }
        }

        return this.networkPool;
    }

    public ThreadPoolExecutor getDiskExecutor() {
        if(this.diskPool == null) {
            synchronized(ThreadPoolManager.class) {
                if(this.diskPool == null) {
                    this.diskPool = new ThreadPoolExecutor(lightCorePoolSize, lightMaxPoolSize, 0L, TimeUnit.MICROSECONDS, new LinkedBlockingQueue());
                }
            }
        }

        return this.diskPool;
    }

    public ThreadPoolExecutor getDecodeExecutor() {
        if(this.decodePool == null) {
            synchronized(ThreadPoolManager.class) {
                if(this.decodePool == null) {
                    LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue();
                    this.decodePool = new ThreadPoolExecutor(heavyCorePoolSize, heavyMaxPoolSize, 0L, TimeUnit.MICROSECONDS, linkedBlockingQueue);
                }
            }
        }

        return this.decodePool;
    }

    /**
     * shutdown refuses new tasks, then shutdownNow interrupts running tasks and drops queued ones
     * without handing them back; a null array or null entries are skipped.
     */
    public void shutdownServices(ExecutorService... services) {
        if(services != null) {
            for(int i = 0; i < services.length; ++i) {
                ExecutorService executor = services[i];
                if(executor != null) {
                    executor.shutdown();
                    executor.shutdownNow();
                }
            }
        }

    }

    /**
     * Pools that were never requested are null and get skipped. The fields keep the stopped pools,
     * so the getters still return them afterwards and new tasks are rejected.
     */
    public void shutdownAllPools() {
        this.shutdownServices(new ExecutorService[]{this.networkPool, this.diskPool, this.decodePool});
    }

    public static ThreadPoolManager getInstance() {
        if(instance == null) {
            synchronized(ThreadPoolManager.class) {
                if(instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }

        return instance;
    }

    private ThreadPoolManager() {
    }
}

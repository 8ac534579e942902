/*
 * All callers share one cached thread pool. After threadPoolShutdown, start silently drops new
 * tasks.
 */
package com.fenlanor.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理
 */

public class ThreadManagerUtil {

    public static ExecutorService sPool = Executors.newCachedThreadPool();

    public static void start(Runnable runnable){
        if (sPool != null && !sPool.isShutdown() && !sPool.isTerminated()){
            sPool.execute(runnable);
        }
    }

    public static void threadPoolShutdown(){
        if (sPool != null){
            sPool.shutdown();
        }
    }
}

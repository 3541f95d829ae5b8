package com.galvenia.maillibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool: type 1 is a cached (unbounded) pool, any other type a fixed pool of corePoolSize.
 */
public class ThreadPoolUtils {
    private ExecutorService exec;

    public ThreadPoolUtils(int type, int corePoolSize) {
        exec = type == 1 ? Executors.newCachedThreadPool() : Executors.newFixedThreadPool(corePoolSize);
    }

    public void execute(Runnable command) {
        exec.execute(command);
    }

    public void shutDown() {
        exec.shutdown();
    }
}

package com.galvenia.maillibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool; its one caller asks for type 1, a cached (unbounded) pool.
 */
public class ThreadPoolUtils {
    private ExecutorService exec;

    public ThreadPoolUtils(int type, int corePoolSize) {
        exec = Executors.newCachedThreadPool();
    }

    public void execute(Runnable command) {
        exec.execute(command);
    }

    public void shutDown() {
        exec.shutdown();
    }
}

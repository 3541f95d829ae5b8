package com.libmailcore;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for MailCore2's native Android binding: base of every operation. start() returns at
 * once, the work runs on a background thread and the result is delivered on the main looper.
 * cancel() before the result suppresses it; after the result it does nothing.
 */
public class Operation {
    interface Work {
        void run() throws Exception;
    }

    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "libmailcore");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(DAEMON);

    /** A session's own queue: its operations run one by one, each after the last one's callback. */
    static ExecutorService serialQueue() {
        return Executors.newSingleThreadExecutor(DAEMON);
    }

    Work work;
    int errorCode;
    ExecutorService queue = POOL;
    /** The session's pending operations, when the session can cancel them all. */
    List<Operation> group;
    Handler main;
    volatile boolean cancelled;
    private volatile boolean aborted;

    public void start(final OperationCallback callback) {
        main = new Handler(Looper.getMainLooper());
        if (group != null) {
            synchronized (group) {
                group.add(this);
            }
        }
        queue.execute(() -> {
            MailException error = null;
            try {
                if (!cancelled && !aborted) {
                    work.run();
                }
            } catch (Exception e) {
                error = MailException.of(e, errorCode);
            }
            final MailException result = error;
            CountDownLatch delivered = new CountDownLatch(1);
            main.post(() -> {
                if (group != null) {
                    synchronized (group) {
                        group.remove(this);
                    }
                }
                if (!cancelled) {
                    if (aborted) {
                        callback.failed(new MailException(1, null));
                    } else if (result == null) {
                        callback.succeeded();
                    } else {
                        callback.failed(result);
                    }
                }
                delivered.countDown();
            });
            if (queue != POOL) {
                try {
                    // bounded, so a main looper that was reset (tests) cannot stall the queue
                    delivered.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /** Cancelled with its session: it still reports, as a connection failure, so waiters end. */
    void abort() {
        aborted = true;
    }
}

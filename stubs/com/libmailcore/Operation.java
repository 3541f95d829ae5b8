package com.libmailcore;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for MailCore2's native Android binding: base of every operation. start() returns at
 * once, the work runs on a background thread and the result is delivered on the main looper.
 * cancel() before the result suppresses it; after the result it does nothing.
 */
public class Operation {
    interface Work {
        void run() throws Exception;
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "libmailcore");
        t.setDaemon(true);
        return t;
    });

    Work work;
    int errorCode;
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
        POOL.execute(() -> {
            MailException error = null;
            try {
                work.run();
            } catch (Exception e) {
                error = MailException.of(e, errorCode);
            }
            final MailException result = error;
            main.post(() -> {
                if (group != null) {
                    synchronized (group) {
                        group.remove(this);
                    }
                }
                if (cancelled) {
                    return;
                }
                if (aborted) {
                    callback.failed(new MailException(1, null));
                } else if (result == null) {
                    callback.succeeded();
                } else {
                    callback.failed(result);
                }
            });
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

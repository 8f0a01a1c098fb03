/*
 * Two shared pools: executeCached adds threads as tasks arrive, while executeFixed runs at most
 * three tasks at once and queues the rest.
 */
package com.qm.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final ExecutorService FIXED = Executors.newFixedThreadPool(3);

    public static void executeCached(Runnable runnable) {
        CACHED.execute(runnable);
    }

    public static void executeFixed(Runnable runnable) {
        FIXED.execute(runnable);
    }
}

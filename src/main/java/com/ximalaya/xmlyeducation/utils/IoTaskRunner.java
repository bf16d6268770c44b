package com.ximalaya.xmlyeducation.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs disk and network work off the main thread, on one shared pool for the process.
 */
public class IoTaskRunner {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private IoTaskRunner() {
    }

    public static IoTaskRunner getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    private static class Holder {
        private static final IoTaskRunner INSTANCE = new IoTaskRunner();
    }
}

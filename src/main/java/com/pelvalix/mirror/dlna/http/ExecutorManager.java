/*
 * Holds one lazily created, process-wide ExecutorManager behind double-checked locking on a
 * volatile field. The singleton comes from the no-argument constructor, so networkIO() returns
 * null until the networkIO field is assigned.
 */
package com.pelvalix.mirror.dlna.http;

import java.util.concurrent.ExecutorService;

public class ExecutorManager {
    public static final String TAG = "ExecutorManager";

    public static volatile ExecutorManager appExecutors;

    public ExecutorService networkIO;

    public static ExecutorManager getInstance() {

        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two instances.
        if (appExecutors == null) {
            synchronized (ExecutorManager.class) {
                if (appExecutors == null) {
                    appExecutors = new ExecutorManager();
                }
            }
        }
        return appExecutors;
    }

    public ExecutorManager(ExecutorService networkIO) {
        this.networkIO = networkIO;
    }

    public ExecutorManager() {
    }

    public ExecutorService networkIO() {
        return networkIO;
    }
}

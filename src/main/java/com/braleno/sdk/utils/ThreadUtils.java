/*
 * Routes work onto the main looper: runOnMainThread runs the work in place or posts it, and
 * callOnMainThread also blocks the caller until the result is ready.
 */
package com.braleno.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the main thread, where the SDK keeps its ad state.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Unlike Callable, call() declares no checked exception, so implementations need no try block.
     */
    public interface ResultCallable<T> {
        T call();
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Returns the callable's value, waiting for the main thread when called off it.
     */
    public static <T> T callOnMainThread(final ResultCallable<T> callable) {
        if (isMainThread()) {
            // Calling directly matters here: posting the task and then waiting from the main
            // thread would block the very looper that has to run it.
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return callable.call();
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interruption while waiting and any exception thrown by the callable both surface
            // as an IllegalStateException that wraps the original.
            throw new IllegalStateException(e);
        }
    }
}

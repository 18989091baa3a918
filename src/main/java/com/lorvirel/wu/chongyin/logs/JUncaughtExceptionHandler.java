/*
 * Logs an uncaught exception with the thread's name and stack trace, then hands it to the handler
 * it wraps.
 */
package com.lorvirel.wu.chongyin.logs;

import android.util.Log;

/**
 * 记录未捕获的异常，再交给原来的处理器
 */
public class JUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "JUncaughtException";
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public JUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // With no wrapped handler, nothing further happens after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

/*
 * Uncaught-exception handler that records the crash at error level and calls Log.commit before
 * chaining to the handler it replaced.
 */
package ru.pelraro.util.log;

/**
 * Logs an uncaught exception, writes out the buffered log and then hands the exception on to the
 * handler that was set before.
 */
@LogConfig(logLevel = Level.E, logTag = "MailExceptionHandler")
class MailExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Log LOG = Log.getLog(MailExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler mOldHandler;

    MailExceptionHandler(Thread.UncaughtExceptionHandler oldHandler) {
        mOldHandler = oldHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            LOG.e("Uncaught exception in thread " + thread.getName(), e);
            // The commit runs before the previous handler so that buffered lines, including the
            // crash line just logged, are written out while the process still runs.
            Log.commit();
        } finally {
            // The previous handler usually ends the process, so it goes last.
            if (mOldHandler != null) {
                mOldHandler.uncaughtException(thread, e);
            }
        }
    }
}

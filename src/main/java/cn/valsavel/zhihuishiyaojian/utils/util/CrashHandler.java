/*
 * Installs one process-wide uncaught-exception handler. It logs the crashing thread's name, the
 * package name once init has supplied a context, and the stack trace, then passes the exception on
 * to the default handler that was in place before it. Nothing is installed until init runs; the
 * constructor only records the default handler current at class load.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash, then hands it to the handler that was
 * installed before (the system's), which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Repeated init calls must not record this handler as the previous one, or the crash would
        // never reach the earlier handler.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName()
                + (mContext != null ? " (" + mContext.getPackageName() + ")" : ""), ex);
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

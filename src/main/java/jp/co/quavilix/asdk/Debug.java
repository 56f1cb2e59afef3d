/*
 * Static wrappers over android.util.Log share one static flag, so any class can log without an
 * instance, and while the flag is off messages are dropped rather than kept.
 */
package jp.co.quavilix.asdk;

import android.util.Log;

/**
 * The SDK's log. Every level writes under one tag while logging is on; EnableLog switches it.
 */
public class Debug {
    private static final String TAG = "ASDK";
    /**
     * Starts true, so messages are written until EnableLog(false) is called, and the setting then
     * holds for every caller in the process.
     */
    private static boolean mEnable = true;

    public static void EnableLog(boolean enable) {
        mEnable = enable;
    }

    public static void LogDebug(String msg) {
        if (mEnable) Log.d(TAG, msg);
    }

    public static void LogInfo(String msg) {
        if (mEnable) Log.i(TAG, msg);
    }

    public static void LogWarning(String msg) {
        if (mEnable) Log.w(TAG, msg);
    }

    public static void LogError(String msg) {
        if (mEnable) Log.e(TAG, msg);
    }
}

/*
 * One instance, created when the class loads, owns a single IabHelper and passes each activity
 * result to it. It logs the outcome under its own tag when its static flag allows, and returns the
 * helper's answer unchanged.
 */
package jp.co.quavilix.asdk.billing;

import android.content.Intent;
import android.util.Log;

import jp.co.quavilix.asdk.billing.core.IabHelper;

/**
 * The SDK's billing entry point. MainActivity hands it the store's activity results; it grants
 * nothing itself.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    /**
     * Separate from the flags in Debug and IabHelper; each class has its own EnableLog.
     */
    private static boolean mDebugLog = true;
    /**
     * Created eagerly, so GetInstance never returns null and every caller shares the same helper.
     */
    private static final BillingManager mInstance = new BillingManager();

    private final IabHelper mHelper = new IabHelper();

    public static BillingManager GetInstance() {
        return mInstance;
    }

    public static void EnableLog(boolean enable) {
        mDebugLog = enable;
    }

    /** Returns whether the store's result was handled; false leaves it to the activity. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
        // Logged after the helper has run, so the helper's message comes first; for example,
        // request 1999 with RESULT_OK (-1) and an empty intent logs "onActivityResult(1999,-1)
        // handled: false".
        if (mDebugLog) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ") handled: " + handled);
        return handled;
    }
}

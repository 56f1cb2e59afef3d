/*
 * Decides from the intent's extras alone whether an activity result came from the store;
 * requestCode and resultCode are only logged, never checked. The purchase data and signature are
 * tested for presence and then dropped, so a result is reported but nothing is granted from it.
 */
package jp.co.quavilix.asdk.billing.core;

import android.content.Intent;
import android.util.Log;

/**
 * Reads the store's purchase result. No purchase is verified without the store's key, so none is
 * granted here.
 */
public class IabHelper {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "IabHelper";
    /**
     * Static, so EnableLog affects every instance, including the one that BillingManager holds.
     */
    private static boolean mDebugLog = true;

    public static void EnableLog(boolean enable) {
        mDebugLog = enable;
    }

    /** Handles a result that carries the store's response code; any other result is not handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, or one without RESPONSE_CODE, returns false before anything else is read,
        // so the caller can pass the result on.
        if (data == null || !data.hasExtra(RESPONSE_CODE)) {
            logDebug("No store response in the activity result.");
            return false;
        }
        int response = data.getIntExtra(RESPONSE_CODE, 0);
        // Both strings must be present; either one alone is logged as no purchase.
        boolean hasPurchase = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) != null
                && data.getStringExtra(RESPONSE_INAPP_SIGNATURE) != null;
        logDebug("Purchase result: resultCode " + resultCode + ", response " + response
                + ", purchase data " + (hasPurchase ? "received, not verified without the store's key" : "none"));
        // True for any result that carries a response code, whatever the code is, error codes
        // included.
        return true;
    }

    private static void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}

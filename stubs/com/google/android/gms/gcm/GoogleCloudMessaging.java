// Stand-in for Google Cloud Messaging on the device: no push server is reached. Registration
// needs Play services (see GooglePlayServicesUtil) and makes a registration id of its own.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Returns a new instance on every call, unlike the library's shared one, so a registration
        // id is kept only by the instance that registered it.
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public synchronized String register(String... senderIds) throws IOException {
        checkAvailable();
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (mRegistrationId == null) {
            mRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
        return mRegistrationId;
    }

    public synchronized void unregister() throws IOException {
        checkAvailable();
        mRegistrationId = null;
    }

    private void checkAvailable() throws IOException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}

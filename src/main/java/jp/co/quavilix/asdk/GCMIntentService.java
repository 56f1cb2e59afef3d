package jp.co.quavilix.asdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	/**
	 * The sender id becomes the worker thread name. It is null until RegisterInBackground has set
	 * it.
	 */
	public GCMIntentService() {
		super(MainActivity.GetSenderId());

	}

	@Override

	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received

		// in your BroadcastReceiver.

		String messageType = gcm.getMessageType(intent);


		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			// Each of the three message types is only logged; notifications are built by the
			// receiver, not here.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            	Debug.LogDebug( "messageType: " + messageType+ ",body:" +extras.toString() );


			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            	Debug.LogDebug( "messageType: " + messageType+ ",body:" +extras.toString() );

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            	Debug.LogDebug( "messageType: " + messageType+ ",body:" +extras.toString() );

			}

		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.

		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

}

/*
 * Receives push broadcasts and the alarm broadcasts that MainActivity schedules, hands each intent
 * to GCMIntentService under a wake lock, and in the same onReceive turns its extras into a
 * status-bar notification. A non-null "content-available" gives a timestamped fixed message.
 * Otherwise "message", "badge" and "sound" are read and a raw sound resource may be played.
 * generateNotification opens MainActivity with "launch" and "mid" extras, and it always posts
 * under id 0, so each notification replaces the one before.
 */
package jp.co.quavilix.asdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Iterator;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes this same intent and returns it, so analyzeIntent below reads the
        // same extras that the service receives.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));

        // Sets the result for an ordered broadcast; it does not depend on whether the service or
        // the analysis succeeds.
        setResultCode(Activity.RESULT_OK);

        // Runs on the receiver's thread right after the service is started, separately from
        // anything the service does with the intent.
        analyzeIntent(context, intent);
    }

    protected void analyzeIntent(Context context, Intent intent) {

        // The intent must carry extras, since getExtras returns null when there are none and
        // keySet would then be called on null.
        Bundle bundle = intent.getExtras();
        Iterator<String> iter = bundle.keySet().iterator();
        while (iter.hasNext()) {
            // The try sits inside the loop, so a key that throws only logs an error and the
            // remaining keys are still logged.
            try {
                String key = iter.next();
                Debug.LogDebug(key);
                String valueStr = key + " = " + bundle.getString(key);
                Debug.LogDebug(valueStr);
            } catch (Exception e) {
                Debug.LogError(e.getMessage());
            }

        }

        String launchOption = null;
        if (bundle.containsKey("launch")) {
            launchOption = bundle.getString("launch");
        }
        String mid_option = null;
        if (bundle.containsKey("mid")) {
            mid_option = bundle.getString("mid");
        }

        // The key alone is not enough: a key present with a null value takes the normal branch
        // below.
        if (bundle.containsKey("content-available") && bundle.getString("content-available") != null) {
            int badge = 0;
            // "kk" is the 1 to 24 hour field, so 14:05:09 prints as 14:05:09 and midnight as
            // 24:00:00.
            final CharSequence strDate = DateFormat.format("yyyy/MM/dd,  E, kk:mm:ss", Calendar.getInstance());
            String message = "Receive Silent Noti at " + strDate;

            generateNotification(context, message, badge, launchOption,mid_option);

        } else {
            String message = null;
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }

            int badge = 0;
            if (bundle.containsKey("badge")) {
                // The badge arrives as a string, as LocalNotify sends it; "3" gives 3, and a
                // non-numeric value throws NumberFormatException before any notification is
                // posted.
                badge = Integer.parseInt(bundle.getString("badge"));
            }

            String sound = null;
            if (bundle.containsKey("sound")) {
                sound = bundle.getString("sound");
            }
            // The notification is posted before the sound lookup, so a missing or unplayable sound
            // never prevents it.
            generateNotification(context, message, badge, launchOption,mid_option);
            if (sound != null) {
                // The sound is a resource name without extension, for example "chime" for
                // res/raw/chime.*; getIdentifier returns 0 when no raw resource has that name.
                int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
                if (id == 0) {
                    Debug.LogError("sound resource[" + sound + "] is not exist.");
                } else {
                    // MediaPlayer.create returns null when the resource cannot be prepared, and in
                    // that case the sound is skipped without logging.
                    MediaPlayer mp = MediaPlayer.create(context, id);
                    if (mp != null) {
                        // Released when the sound ends.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                        Debug.LogInfo("Play sound : " + sound);
                    }
                }
            } else {
                Debug.LogWarning("no need sound");
            }
        }

    }

    /**
     * Static, so it can be used without a receiver instance. It looks up the icon "app_icon" and
     * title "app_name" by name and builds the notification with the legacy Notification
     * constructor and setLatestEventInfo.
     */
    public static void generateNotification(Context context, String message, int badge, String launchOption,String mid_option) {

        Resources res = context.getResources();

        int icon = res.getIdentifier(
                "app_icon",
                "drawable",
                context.getPackageName() );

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        int titleId = res.getIdentifier("app_name", "string", context.getPackageName());
        // Needs a string resource named app_name: getIdentifier would return 0, and getString(0)
        // throws Resources.NotFoundException.
        String title = context.getString(titleId);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // A negative badge leaves number at its default of 0 rather than storing the negative
        // value.
        if (badge >= 0) {
            notification.number = badge;
        }

        if (launchOption != null){
            notificationIntent.putExtra("launch",launchOption );
        }
        if (mid_option != null){
            notificationIntent.putExtra("mid",mid_option );
        }
        // SINGLE_TOP makes a MainActivity that is already on top receive the intent instead of
        // being started again.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites its
        // "launch" and "mid" extras with the latest values.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, contentIntent);
        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 0 means a new message replaces the one already shown instead of adding a
        // second entry.
        notificationManager.notify(0, notification);

    }

}

/*
 * Robolectric tests that drive push and local notifications from start to end. A GCM broadcast or
 * a fired alarm reaches the receiver, which starts GCMIntentService under a wake lock, and the
 * notification that results is read back from the NotificationManager shadow. The helpers send
 * broadcasts and fire alarms, then idle the main looper so queued work runs before any assertion.
 * Log checks read the "ASDK" tag that Debug writes to.
 */
package jp.co.quavilix.asdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // test looks at what it did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent push() {
        // Only the GCM receive action is set; each test adds its own payload extras.
        return new Intent("com.google.android.c2dm.intent.RECEIVE");
    }

    private Notification notification(int id) {
        // Notifications are looked up by id; the tests expect pushes and alarm notifications to
        // use id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Fires the next scheduled alarm as AlarmManager would, after checking its time. */
    private void fireAlarm(long seconds) {
        // The time is read before the alarm is looked up, and the check below allows up to one
        // second of difference either way.
        long now = System.currentTimeMillis();
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For example, LocalNotify with 60 must schedule about now + 60000 ms; the 1000 ms margin
        // absorbs the time that has passed since scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - seconds * 1000) < 1000);
        try {
            // Sending the PendingIntent delivers what the alarm would have delivered, without
            // moving the clock forward.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent fails the test instead of being silently skipped.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String msg) {
        // Requires an exact match on the message text, so it suits messages that have no variable
        // parts.
        return ShadowLog.getLogsForTag("ASDK").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void pushStartsServiceNotifiesAndPlaysSound() {
        // Any data source is given a 200 ms duration and no preparation delay, so a sound resource
        // can play in the shadow MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The badge travels as the string "3" and is expected on the notification as the int 3.
        deliver(push().putExtra("message", "Your stamina is full").putExtra("badge", "3")
                .putExtra("launch", "event").putExtra("mid", "42").putExtra("sound", "chime"));

        // Robolectric records a started service but does not run it, so the service is built and
        // its work is called by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must be held between the broadcast and the service's work, and the service
        // must release it afterwards.
        assertTrue(wakeLock.isHeld());
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        // Called directly on the test thread, so its results can be checked as soon as it returns.
        service.onHandleIntent(started);
        // Only the prefix is fixed, because the rest of the logged body is not.
        assertTrue(ShadowLog.getLogsForTag("ASDK").stream().anyMatch(l -> l.msg.startsWith("messageType: gcm,body:")));
        assertFalse(wakeLock.isHeld());

        Notification n = notification(0);
        assertEquals("ASDK", shadowOf(n).getContentTitle().toString());
        assertEquals("Your stamina is full", shadowOf(n).getContentText().toString());
        assertEquals(3, n.number);
        // The icon is looked up by name among the app's drawables, so it must be whatever app_icon
        // resolves to.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), n.icon);
        // With auto-cancel set, tapping the notification removes it.
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        // The tap opens MainActivity and passes launch and mid on from the push.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("event", tap.getStringExtra("launch"));
        assertEquals("42", tap.getStringExtra("mid"));
        assertTrue(logged("Play sound : chime"));

        // A sound that is not in res/raw is only logged; the new notification replaces the first.
        deliver(push().putExtra("message", "Second").putExtra("sound", "fanfare"));
        assertTrue(logged("sound resource[fanfare] is not exist."));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("Second", shadowOf(notification(0)).getContentText().toString());
    }

    @Test
    public void silentPushShowsReceiveTime() {
        // content-available marks a silent push. The message is expected to be replaced by the
        // receive time and the badge of 7 to be ignored, leaving the count at 0.
        deliver(push().putExtra("content-available", "1").putExtra("badge", "7").putExtra("message", "hidden"));
        Notification n = notification(0);
        assertTrue(shadowOf(n).getContentText().toString().startsWith("Receive Silent Noti at "));
        assertEquals(0, n.number);
    }

    @Test
    public void localNotifyAlarmShowsBodyAndBadge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last argument is the delay in seconds, which fireAlarm(60) checks against the
        // alarm's trigger time.
        activity.LocalNotify("stamina", "Your stamina is full", "5", 60);
        fireAlarm(60);
        Notification n = notification(0);
        assertEquals("Your stamina is full", shadowOf(n).getContentText().toString());
        assertEquals(5, n.number);
    }

    @Test
    public void testBroadcastAlarmReachesReceiver() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test alarm is expected about 3 s out; once fired, it reaches the same receiver,
        // which logs its test extra and still starts GCMIntentService.
        activity.TestBroadcast();
        fireAlarm(3);
        assertTrue(logged("test = TEST VALUE"));
        assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void testLocalNotifyShowsAtOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.TestLocalNotify("status", "body");
        // TestLocalNotify posts at once, without an alarm, under the id of the app_name string. It
        // uses the launcher icon and fixed texts, and the arguments it is given do not appear.
        Notification n = notification(R.string.app_name);
        assertEquals(R.drawable.ic_launcher, n.icon);
        assertEquals("TestTitle", shadowOf(n).getContentTitle().toString());
        assertEquals("TestContext", shadowOf(n).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
